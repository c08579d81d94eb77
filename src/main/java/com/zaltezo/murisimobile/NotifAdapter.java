/*
 * Binds a list of AccountItem notifications to RecyclerView rows, each showing a label, an account
 * number, an account name and a hidden key. Rows whose status is "0" show a mark-read icon and
 * make the badge held in notifActivity visible. Tapping that icon writes status "1" for the row's
 * key in Firebase Realtime Database, hides the icon and lowers the static unreadCount. unreadCount
 * must already hold the right total before rows are bound, because bindItem only displays it.
 */
package com.zaltezo.murisimobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class NotifAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares it; notifActivity counts the unread items on each
     * rebuild of the list, and tapping a row's action icon subtracts one.
     */
    public static int unreadCount;
    /**
     * Reassigned on every icon tap and shared by all holders of this adapter, so it only ever
     * points at the "Notification" node.
     */
    DatabaseReference dbRef;
    SwipeToDeleteCallback swipeCallback = null;
    List<AccountItem> notifications;
    Context context;

    /**
     * Inner rather than static, so the click listener can assign the enclosing adapter's dbRef
     * field.
     */
    class NotifViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
        ImageView actionIcon;
        ImageView iconView;
        public TextView keyView;

        public NotifViewHolder(View view) {
            super(view);
            // Any exception while finding views or attaching the listener is swallowed, so the
            // holder is still returned with whatever fields were found before the failure.
            try {
                titleView = view.findViewById(R.id.textView);
                subtitleView = view.findViewById(R.id.textView2);
                detailView = view.findViewById(R.id.textView4);
                actionIcon = view.findViewById(R.id.imageView3);
                iconView = view.findViewById(R.id.imageView2);
                keyView = view.findViewById(R.id.hidekey);
                // Attached once per holder, but keyView is read at click time, so a recycled
                // holder marks whichever item was bound to it last.
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mark the notification as read and update the badge
                        dbRef = FirebaseDatabase.getInstance().getReference("Notification");
                        // keyView holds the item's key set in bindItem; marking it read writes "1"
                        // to status under Notification/<key>.
                        dbRef.child(keyView.getText().toString()).child("status").setValue("1");
                        actionIcon.setVisibility(View.INVISIBLE);
                        // Comparing the string form with "0" is the same as testing unreadCount ==
                        // 0. For example, a count of 1 drops to 0, the badge is hidden and its
                        // text becomes "0".
                        unreadCount -= 1;
                        if ("0".equals(String.valueOf(unreadCount))) {
                            notifActivity.badgeCount.setVisibility(View.INVISIBLE);
                        }
                        notifActivity.badgeCount.setText(String.valueOf(unreadCount));
                    }
                });
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public NotifAdapter(List<AccountItem> list, Context context) {
        this.notifications = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    /**
     * viewType is ignored, so every row uses the same layout. attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    public NotifViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notyrecyclerview, viewGroup, false);
        return new NotifViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((NotifViewHolder) viewHolder, position);
    }

    public void bindItem(NotifViewHolder viewHolder, int position) {
        try {
            // An out-of-range position or a failing getter is caught below and printed, which
            // leaves the row with its earlier contents.
            AccountItem notification = notifications.get(position);
            viewHolder.titleView.setText(notification.getLabel());
            // String.valueOf makes sure setText receives text; an int passed to setText directly
            // would be treated as a resource id.
            viewHolder.subtitleView.setText(String.valueOf(notification.getAccountNumber()));
            viewHolder.detailView.setText(notification.getAccountName());
            viewHolder.keyView.setText(notification.getKey());
            // Status "0" shows the mark-read icon and the badge with the unread count; "1" hides
            // the icon.
            if ("0".equals(notification.getStatus())) {
                viewHolder.actionIcon.setVisibility(View.VISIBLE);
                notifActivity.badgeCount.setVisibility(View.VISIBLE);
                // Only the already computed total is shown here; binding a row never changes
                // unreadCount.
                notifActivity.badgeCount.setText(String.valueOf(unreadCount));
            } else if ("1".equals(notification.getStatus())) {
                // Looks up the same imageView3 view as actionIcon. Any status other than "0" or
                // "1" leaves the icon as the recycled holder last had it.
                viewHolder.itemView.findViewById(R.id.imageView3).setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }
}
