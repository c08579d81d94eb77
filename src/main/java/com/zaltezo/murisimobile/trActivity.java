/*
 * Shows a transfer menu and opens a different screen for each tapped row, passing an integer
 * "type" extra to some of them. onCreate leaves at once unless PaymentHelper.loggedIn is "true",
 * and builds four rows, or six when the connection mode is not "offline". onPause and onResume
 * share the PrefStore key "puseTime": the pause time is saved, then compared on resume with the
 * "sesstime" limit in seconds. On timeout the user is logged out and sent to LogIn. The session
 * field is set in onCreate, which must run before either callback.
 */
package com.zaltezo.murisimobile;

import app.billing.LabeledValue;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class trActivity extends AppCompatActivity {
    private List<LabeledValue> menuItems = new ArrayList<>();
    PrefStore session;
    /**
     * Returns 1 and shows a toast once the time since the stored pause reaches "sesstime";
     * otherwise returns 0. Any exception also gives 0, such as an empty pause string that cannot
     * be parsed, or a missing or non-numeric limit.
     */
    private int isSessionExpired() {
        int expired = 0;
        try {
            String pauseTime = session.getString("puseTime");
            DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            // Formatting now and parsing it back with the pattern used in onPause drops
            // milliseconds, so both dates have whole-second precision.
            String currentTime = format.format(Calendar.getInstance().getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            Date now = sdf.parse(currentTime);
            Date pauseDate = sdf.parse(pauseTime);
            long diff = now.getTime() - pauseDate.getTime();
            // seconds elapsed since the activity was paused
            int elapsedSeconds = (int) (diff / (1000 * 60)) * 60  + (int) ((diff / 1000) % 60);

            // With diff 125000 ms, whole minutes give 2*60 = 120 and leftover seconds give 5, so
            // 125 is compared with the limit; a "sesstime" of 120 counts as expired.
            if ( elapsedSeconds >= Integer.parseInt(session.getString("sesstime"))) {
                expired = 1;
                Toast.makeText(this, " Session Timeout  ", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){expired = 0;};
        return expired;
    }

    @Override
    public void onBackPressed() {
        // The activity is finished before the default back handling runs.
        finish(); // close this activity
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tr);
        // Unless PaymentHelper.loggedIn is the string "true", the activity closes and the
        // process exits before the menu is built.
        if (!"true".equals(PaymentHelper.loggedIn)) {
            finish();
            System.exit(0);
        }
        // The hard-coded titles are used unless the language code is exactly "EN"; only the first
        // two rows have English alternatives.
        String toWActivityTitle = "تحويل الى حساب موبايل";
        String toNWActivityTitle = "تحويل نقدي";
        if ("EN".equals(PaymentHelper.languageCode)) {
            toWActivityTitle = getResources().getString(R.string.toWActivityTitleE);
            toNWActivityTitle = getResources().getString(R.string.toNWActivityTitleE);
        }
        // Created here and used by onPause, onResume and isSessionExpired.
        session = new PrefStore(this, PaymentHelper.prefName);
        // Clearing the pause time means the onResume that follows creation fails to parse an empty
        // string, so no timeout is detected.
        session.put("puseTime", "");

        // In getView, the first argument is shown as the row name, the second as its detail line,
        // and the third as the icon resource.
        menuItems.add(new LabeledValue(toWActivityTitle, "", R.mipmap.ic_launcher_atm_round));
        menuItems.add(new LabeledValue(toNWActivityTitle, "حوالة نقدية لغير مشترك في الخدمة", R.mipmap.ic_launcher_atm_round));
        menuItems.add(new LabeledValue("تحويل من حسابي المصرفي للموبايل", "تحويل من حسابي المصرفي الى حسابي في المحفظة", R.mipmap.ic_launcher_atm_round));
        menuItems.add(new LabeledValue("تحويل من الموبايل للحساب المصرفي", "تحويل من المحفظة لحسابي المصرفي في البنك", R.mipmap.ic_launcher_atm_round));
        // onItemClick repeats this check for positions 4 and 5, so the order of rows here must
        // match those branches.
        if (!"offline".equals(PaymentHelper.connectionMode)) {
            menuItems.add(new LabeledValue("تعديل حوالة لغير مشترك", "تعديل حوالة  نقديه لغير مشترك مازالت فعاله", R.mipmap.ic_launcher_atm_round));
            menuItems.add(new LabeledValue("إلغاء حوالة لغير مشترك", "إلغاء حوالة نقديه لغير مشترك مازالت فعاله", R.mipmap.ic_launcher_atm_round));
        }
        // Referencing View
        ListView menu = findViewById(R.id.list_view);
        // The cast holds because menuItems is created as an ArrayList.
        menu.setAdapter(new MenuAdapter(this, 0, (ArrayList<LabeledValue>) menuItems));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 2 and 3 both open TransAccActivity, with type 1 and type 2. Rows 4 and 5
                // open CanclActivity, with type 3 and type 1.
                if ( position == 0) {
                    Intent myIntent = new Intent(trActivity.this, ToWActivity.class);
                    trActivity.this.startActivity(myIntent);
                } else if (position == 1) {
                    Intent myIntent = new Intent(trActivity.this, toNonAcc.class);
                    trActivity.this.startActivity(myIntent);
                } else if (position == 2) {
                    Intent myIntent = new Intent(trActivity.this, TransAccActivity.class);
                    myIntent.putExtra("type", 1);
                    trActivity.this.startActivity(myIntent);
                } else if (position == 3) {
                    Intent myIntent = new Intent(trActivity.this, TransAccActivity.class);
                    myIntent.putExtra("type", 2);
                    trActivity.this.startActivity(myIntent);
                } else if ( !("offline".equals(PaymentHelper.connectionMode)) && position == 4) {
                    Intent myIntent = new Intent(trActivity.this, CanclActivity.class);
                    myIntent.putExtra("type", 3);
                    trActivity.this.startActivity(myIntent);
                } else if ( !("offline".equals(PaymentHelper.connectionMode)) && position == 5) {
                    Intent myIntent = new Intent(trActivity.this, CanclActivity.class);
                    myIntent.putExtra("type", 1);
                    trActivity.this.startActivity(myIntent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored in the same pattern and locale that isSessionExpired parses.
        DateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        String currentTime = format.format(Calendar.getInstance().getTime());
        session.put("puseTime", currentTime);
     }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty stored time still reaches isSessionExpired, which returns 0 for it.
            // Exceptions from logout or navigation are ignored.
            if (session.getString("puseTime") != null && isSessionExpired() == 1) {
                (new PinPaymentActivity(this)).logout();
                Intent intent = new Intent(this, LogIn.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
            }
        } catch (Exception e) { } ;
        // Clearing the time on every resume means the next check measures only from the next
        // pause.
        session.put("puseTime", "");
    }

    /**
     * Adapter that fills each row from the stored list, reusing row views through a holder kept in
     * the view tag.
     */
    public class MenuAdapter extends ArrayAdapter<LabeledValue> {
        private LayoutInflater inflater;
        private ArrayList<LabeledValue> items;
        public MenuAdapter(trActivity context, int textViewResourceId, ArrayList<LabeledValue> items) {
            super(context, textViewResourceId, items);
            try {
                this.items = items;
                // The inflater comes from the enclosing activity, not from the context argument.
                this.inflater = LayoutInflater.from(trActivity.this);
            } catch (Exception e) { ;};
        }

        @Override
        public int getCount() {
            // The count comes from the list kept here, the same list passed to the superclass.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the three child views so reused rows skip findViewById.
         */
        class ViewHolder {
            public TextView nameView;
            public TextView detailView;
            public ImageView iconView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToUse = convertView;
            MenuAdapter.ViewHolder holder = null;

            try {
                // A recycled view already carries its holder in its tag; a new one is inflated and
                // tagged.
                if (convertView != null) {
                    holder = (MenuAdapter.ViewHolder) convertView.getTag();
                } else {
                    viewToUse = inflater.inflate(R.layout.srvc_cells, parent, false);
                    holder = new MenuAdapter.ViewHolder();
                    holder.nameView = viewToUse.findViewById(R.id.srv_name);
                    holder.detailView = viewToUse.findViewById(R.id.srv_name_dtl);
                    holder.iconView = viewToUse.findViewById(R.id.list_image);
                    viewToUse.setTag(holder);
                }
                holder.nameView.setText(items.get(position).key);
                holder.detailView.setText(items.get(position).title);
                // A bad icon resource leaves the icon unchanged but does not stop the text and
                // font from being set.
                try {
                    holder.iconView.setImageResource(items.get(position).count);
                } catch (Exception e) { ;};
                // The font is loaded from assets on every call and applied to the name only.
                Typeface font = Typeface.createFromAsset(getAssets(), "artrbdo.ttf");
                holder.nameView.setTypeface(font);
            } catch (Exception e) { }
            return viewToUse;
        }
    }
}
