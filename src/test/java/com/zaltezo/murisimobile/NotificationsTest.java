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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends WalletAppBase {

    private static void notify(String key, String user, String label, String status) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("wallet_account", user);
        entry.put("label", label);
        entry.put("accountNumber", "1000101");
        entry.put("accountName", "cust1");
        entry.put("status", status);
        FirebaseDatabase.getInstance().getReference("Notification").child(key).setValue(entry);
    }

    /** The value stored at the path, read as the app reads it. */
    private static Object stored(String path) {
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
    public void notificationsListedMarkedReadAndDeleted() {
        FirebaseDatabase.getInstance().getReference("Notification").removeValue();
        login("cust1", "Pass1111", "771000001");
        notifActivity screen = openFromDrawer(home(), R.id.notifications, notifActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لا يوجد تنبيهات", ShadowToast.getTextOfLatestToast());

        notify("n1", "cust1", "first", "0");
        notify("n2", "cust1", "second", "0");
        notify("n3", "cust2", "other", "0");
        RecyclerView list = screen.findViewById(R.id.re);
        assertEquals("[second, first]", rows(list).toString());
        TextView badge = screen.findViewById(R.id.tvBadgeNumber);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        list.getChildAt(1).findViewById(R.id.imageView3).performClick();
        rows(list);
        assertEquals("1", stored("Notification/n1/status"));
        assertEquals("1", badge.getText().toString());

        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 170, y);
        touch(list, MotionEvent.ACTION_MOVE, -100, y);
        touch(list, MotionEvent.ACTION_UP, -100, y);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 100, y);  // on the DELETE button
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 100, y);
        assertEquals("[first]", rows(list).toString());
        assertNull(stored("Notification/n2"));
    }
}
