/*
 * Tests the notifications screen against the Firebase Realtime Database: entries are written when
 * money moves, listed for the wallet's owner, marked read, deleted by button and by swipe, and no
 * longer heard once the screen is destroyed. stored() reads a path once through a single-value
 * listener and waits for it, so checks see what the database actually holds. touch() sends one
 * motion event and then draws the list, as a frame would after it.
 */
package com.zaltezo.murisimobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends WalletAppBase {

    /** The value stored at the path, read as the app reads it. */
    private static Object stored(String path) {
        // The second slot records that the callback ran, because the value itself is null when
        // nothing is stored there.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = "told";
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[1] != null);
        return value[0];
    }

    /** The labels of the rows shown. */
    private static List<String> rows(RecyclerView list) {
        // Idling the main looper first lets pending adapter updates reach the rows. Only attached
        // children are read, not every item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return rows;
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void moneyMovesAreNotifiedListedMarkedReadAndDeleted() {
        // Clearing the node makes the counts below start from zero.
        FirebaseDatabase.getInstance().getReference("Notification").removeValue();
        login("cust2", "Pass2222", "771000002");
        notifActivity screen = openFromDrawer(home(), R.id.notifications, notifActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لا يوجد تنبيهات", ShadowToast.getTextOfLatestToast());

        // cust2's screen stays open while cust1 sends, so its listener receives both credits.
        login("cust1", "Pass1111", "771000001"); // cust1 sends twice to cust2, whose list stays open
        assertEquals("1", transfer("1111").getStringExtra("stats"));
        assertEquals("1", transfer("1111").getStringExtra("stats"));
        RecyclerView list = screen.findViewById(R.id.re);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("[ايداع 1000 ريال يمني - تحويل بين المحافظ, ايداع 1000 ريال يمني - تحويل بين المحافظ]", rows(list).toString());
        TextView badge = screen.findViewById(R.id.tvBadgeNumber);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Binding the rows again must not count the unread ones twice, so the badge stays at 2.
        list.getAdapter().notifyDataSetChanged();   // the rows are bound again, as when scrolled back
        rows(list);
        assertEquals("2", badge.getText().toString());
        int debits = 0;
        // Each transfer also stores a debit entry for the sender: two transfers give two.
        for (Object entry : ((Map<?, ?>) stored("Notification")).values()) {
            Map<?, ?> notification = (Map<?, ?>) entry;
            if ("cust1".equals(notification.get("wallet_account")) && notification.get("label").toString().startsWith("خصم 1000 ريال يمني")) {
                debits++;
            }
        }
        assertEquals(2, debits);

        // hidekey holds the entry's database key, used below to read that entry directly.
        String older = text(list.getChildAt(1), R.id.hidekey);
        // Tapping the unread mark sets the entry's status to "1" and lowers the badge from 2 to 1.
        list.getChildAt(1).findViewById(R.id.imageView3).performClick();
        rows(list);
        assertEquals("1", stored("Notification/" + older + "/status"));
        assertEquals("1", badge.getText().toString());
        // A spare holder is bound first to the read row, then to the unread one, and must show the
        // unread mark again rather than keep the hidden state.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);   // the read row's holder is used again for the unread one
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.imageView3).getVisibility());

        View row = list.getChildAt(0);
        String newer = text(row, R.id.hidekey);
        // Swipes left from x 200 to -100 through the row's vertical centre, then taps 100 px from
        // the right edge, where the comment places DELETE.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 170, y);
        touch(list, MotionEvent.ACTION_MOVE, -100, y);
        touch(list, MotionEvent.ACTION_UP, -100, y);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 100, y);  // on the DELETE button
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 100, y);
        swipeListener(screen).onSwiped(0);   // the row moved up is swiped before the database answers
        assertEquals(0, rows(list).size());
        // Both entries end removed: the newer by the button, the older by the swipe after it moved
        // up.
        assertNull(stored("Notification/" + newer));
        assertNull(stored("Notification/" + older));
    }

    @Test
    public void aClosedListHearsNoMore() {
        FirebaseDatabase.getInstance().getReference("Notification").removeValue();
        login("cust1", "Pass1111", "771000001");
        assertEquals("1", transfer("1111").getStringExtra("stats"));
        ActivityController<notifActivity> closed = Robolectric.buildActivity(notifActivity.class).setup();
        waitFor(() -> closed.get().notifications.size() == 1);
        // Once destroyed, clearing the database must leave the closed screen's list at one entry,
        // which shows its listener was detached on the way out.
        closed.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Notification").removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed.get().notifications.size());
    }

    /**
     * The listener is a private field of SwipeToDeleteCallback, read by reflection. If the field
     * is missing or unreadable, the test fails with an AssertionError.
     */
    private static SwipeListener swipeListener(notifActivity screen) {
        try {
            Field field = SwipeToDeleteCallback.class.getDeclaredField("swipeListener");
            field.setAccessible(true);
            return (SwipeListener) field.get(screen.swipeCallback);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
