package com.zaltezo.murisimobile;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import android.content.Context;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class notifActivity extends AppCompatActivity {
    public static TextView badgeCount;
    AccountItem currentItem;
    PaymentHelper paymentHelper;
    NotifAdapter adapter;
    RecyclerView recyclerView;
    PrefStore prefStore;
    /**
     * Holds database keys in the same positions as the notification list; a swipe at position i
     * deletes the record whose key sits at notifKeys index i.
     */
    List<String> notifKeys = new ArrayList();
    List<AccountItem> notifications = new ArrayList<AccountItem>();
    SwipeToDeleteCallback swipeCallback = null;
    ValueEventListener notifListener;

    public boolean isNetworkAvailable(Context context) {
        // The "connectivity" service returns no active network info when offline, so the null
        // check comes before asking about the connection state.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notif);
        this.prefStore = new PrefStore(this, this.paymentHelper.prefName);
        setTitle("الاشعارات");
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, "يجب ان تكون متصلا بانترنت", Toast.LENGTH_LONG).show();
        }
        badgeCount = findViewById(R.id.tvBadgeNumber);
        this.recyclerView = findViewById(R.id.re);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new NotifAdapter(this.notifications, this);
        try {
            final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            // notifications that belong to the current user's wallet account
            notifListener = reference.child("Notification").orderByChild("wallet_account").equalTo(this.prefStore.getString("UserId")).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each data change rebuilds the whole list, so both lists are emptied first to
                    // keep old entries from piling up.
                    notifications.clear();
                    if (!notifKeys.isEmpty()) {
                        notifKeys.clear();
                    }
                    // The shared adapter counter starts from zero on every rebuild.
                    NotifAdapter.unreadCount = 0;
                    // A null value means no notification matches this user; the adapter is still
                    // told, so an emptied list redraws.
                    if (dataSnapshot.getValue() == null) {
                        Toast.makeText(notifActivity.this, "لا يوجد تنبيهات", Toast.LENGTH_LONG).show();
                        adapter.notifyDataSetChanged();
                    } else {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            currentItem = child.getValue(AccountItem.class);
                            currentItem.setKey(child.getKey());
                            if ("0".equals(currentItem.getStatus())) {
                                NotifAdapter.unreadCount += 1;
                            }
                            notifications.add(currentItem);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                        // Reverses the order in which the query returned the children.
                        Collections.reverse(notifications);
                    }
                    // Keys are gathered after the reversal, so index i here matches index i in
                    // notifications.
                    for (int i = 0; i < notifications.size(); i++) {
                        notifKeys.add(notifications.get(i).getKey());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            this.swipeCallback = new SwipeToDeleteCallback(new SwipeListener() {
                @Override
                public void onSwiped(final int position) {
                    try {
                        // The row is removed locally first so it leaves the screen at once; the
                        // database delete follows asynchronously.
                        adapter.notifications.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rows after the removed one shift up, so their positions are rebound.
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        // remove the swiped notification from the database by its key
                        reference.child("Notification").orderByKey().equalTo(notifKeys.remove(position)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Keys are unique, so this key query matches at most one child.
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    child.getRef().removeValue();
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            new ItemTouchHelper(this.swipeCallback).attachToRecyclerView(this.recyclerView);
            this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
                    swipeCallback.drawOverlay(canvas);
                }
            });
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference("Notification").removeEventListener(notifListener);
    }
}
