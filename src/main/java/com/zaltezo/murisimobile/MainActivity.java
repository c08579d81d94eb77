/*
 * Hosts the signed-in home screen: a navigation drawer, an options menu and a grid of service
 * tiles, each opening another activity. Most state comes from static PaymentHelper fields (login
 * flag, language, connection mode, agent and user type, screen items). A PrefStore keyed by the
 * helper's prefName holds feature flags, the session length and the last pause time. onPause
 * writes the pause timestamp, and onResume compares it with sesstime, logging out and returning to
 * LogIn once the gap is long enough, then clears it. Exiting, by dialog or by a second back press,
 * logs out through PinPaymentActivity and ends the process.
 */
package com.zaltezo.murisimobile;

import app.billing.GridMenuAdapter;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Instance used for its prefName and to parse the screen list; the parsed items themselves
     * land in the static PaymentHelper.screenItems.
     */
    PaymentHelper appState = new PaymentHelper();
    /**
     * Assigned in onCreate; onPause and onResume read and write puseTime through it, so they rely
     * on onCreate having run first.
     */
    PrefStore preferences;
    /**
     * Starts at construction time, so a back press within three seconds of the activity being
     * created already counts as the second press and exits.
     */
    long lastBackPressTime = System.currentTimeMillis();

    // Returns 1 when the time since the last pause reaches the stored session time (in seconds).
    private int checkSessionTimeout() {

        try {

            String pauseTime = preferences.getString("puseTime");

            // Locale.US keeps day and month names parseable whatever the device locale; the
            // pattern must match the one onPause writes.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            // The current time is formatted and then parsed back with the same pattern as the
            // stored value, so both dates are cut to whole seconds and compared on equal terms.
            String currTime = sdf.format(Calendar.getInstance().getTime());


            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            Date pauseDate = simpleDateFormat.parse(pauseTime);
            Date currentDate = simpleDateFormat.parse(currTime);
            long diff = currentDate.getTime() - pauseDate.getTime();
            long minutes = diff / (60 * 1000);
            long seconds = diff / 1000 % 60;

            int diffMinut = (int) minutes;
            int diffSec = (int) seconds;

            diffMinut *= 60;

            // Example: paused at 10:00:00 and now 10:02:30 gives diff 150000 ms, minutes 2 and
            // seconds 30, so totalTimeSec is 2*60+30 = 150; with sesstime "120" that is at least
            // 120 and 1 is returned.
            int totalTimeSec = diffMinut + diffSec;


            // A missing or non-numeric sesstime, like an unparseable pause time, throws into the
            // empty catch, so the method returns 0 and the session stays open.
            if (totalTimeSec >= Integer.parseInt(preferences.getString("sesstime"))) {

                Toast.makeText(MainActivity.this, " Session Timeout  ", Toast.LENGTH_LONG).show();
                return 1;
            }

        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Asks for confirmation before leaving; setCancelable(false) means only the two buttons
     * dismiss it.
     */
    public void showExitDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setCancelable(false);
        builder.setMessage("هل تريد الخروج من النظام ؟")
                .setTitle("  تاكيد ").setPositiveButton("موافق",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // Logout failures are swallowed so the activity still finishes and the
                        // process still ends.
                        try {
                            PinPaymentActivity pinPayment = new PinPaymentActivity(MainActivity.this);
                            pinPayment.sendRequest(MainActivity.this);
                            pinPayment.logout();
                        } catch (Exception e) {
                        }
                        Intent loginIntent = new Intent(context, LogIn.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton("الغاء",
                new DialogInterface.OnClickListener() {

                    // Cancel only closes the dialog and leaves the session as it was.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();

    }


    /**
     * Each entry opens its screen with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing
     * instance of the target are cleared from the back stack. MyInfoActivity gets a type extra
     * that selects its content. Exit only opens the confirmation dialog. The drawer is closed and
     * true returned for every id, including ids that match no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.compInf) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("type", "compInf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.branches) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("type", "br");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.termsCond) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("type", "termsCond");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.feeCalc) {
            Intent intent = new Intent(this, CalcFeeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.contctUs) {
            Intent intent = new Intent(this, MyInfoActivity.class);
            intent.putExtra("type", "contctUs");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_exit) {

            showExitDialog(this);

        } else if (id == R.id.addAcc) {
            Intent intent = new Intent(this, AddAccActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.bankAccReq) {
            Intent intent = new Intent(this, ReqOptionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.fingrSett) {

            Intent intent = new Intent(this, FingrActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.myTransactions) {
            Intent intent = new Intent(this, MyTransaction.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.notifications) {
            Intent intent = new Intent(MainActivity.this, notifActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer; otherwise two presses within 3000 ms are needed to exit,
     * the first only showing a hint toast and recording its time.
     */
    @Override
    public void onBackPressed() {
        try {
            long currentTime = System.currentTimeMillis();

            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (currentTime - lastBackPressTime > 3000) {
                Toast.makeText(getBaseContext(), "اضغط مرة اخرى للخروج من التطبيق",
                        Toast.LENGTH_LONG).show();
                lastBackPressTime = currentTime;
            } else {

                // Same logout-and-exit sequence as the exit dialog, but here a failure lands in
                // the catch and super.onBackPressed() runs instead of exiting.
                PinPaymentActivity pinPayment = new PinPaymentActivity(this);
                pinPayment.sendRequest(this);
                pinPayment.logout();
                finish();
                System.exit(0);


            }
        } catch (Exception e) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Preferences must exist before the menu flags, the screen list and the session keys are
        // read below.
        preferences = new PrefStore(this, this.appState.prefName);

        // Forces the default locale and the resource configuration to the value built here,
        // whatever the device setting.
        Locale locale = new Locale("en_US");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                null);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();


        // The add-account and bank-request entries are made visible only when their preference
        // flag is "1" and the connection mode is not offline; otherwise they keep their
        // menu-resource visibility.
        if ("1".equals(preferences.getString("addNewWallt"))) {
            if (!"offline".equals(PaymentHelper.connectionMode))
                menu.findItem(R.id.addAcc).setVisible(true);
        }

        if ("1".equals(preferences.getString("reqPriv"))) {
            if (!"offline".equals(PaymentHelper.connectionMode))
                menu.findItem(R.id.bankAccReq).setVisible(true);
        }

        // In English mode four drawer titles are replaced with English strings; other modes keep
        // the titles from the menu resource.
        if ("EN".equals(PaymentHelper.languageCode)) {
            MenuItem branches = menu.findItem(R.id.branches);
            MenuItem myInfo = menu.findItem(R.id.compInf);
            MenuItem termsC = menu.findItem(R.id.termsCond);
            MenuItem exit = menu.findItem(R.id.nav_exit);
            branches.setTitle(getResources().getString(R.string.ourBranchesE));
            myInfo.setTitle(getResources().getString(R.string.myInfoE));
            termsC.setTitle(getResources().getString(R.string.termsCond));
            exit.setTitle(getResources().getString(R.string.exit_EN));

        }

        // Without a login the activity returns to LogIn and the process ends, so nothing below
        // runs.
        if (!"true".equals(PaymentHelper.loggedIn)) {

            Intent i = new Intent(this, LogIn.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            System.exit(0);
        }


        String minLst = preferences.getString("minLst");

        // This fills PaymentHelper.screenItems, which both the adapter labels and the click handler
        // below index by position. Only customers get minLst; the other grids have fixed tiles.
        if (minLst != null)
            appState.parseScreenItems(minLst);


        // Labels are copied in list order, so grid position i shows screenItems.get(i); the click
        // handler relies on that same order.
        String items[] = new String[PaymentHelper.screenItems.size()];
        for (int i = 0; i < PaymentHelper.screenItems.size(); i++) {
            items[i] = PaymentHelper.screenItems.get(i).label;
        }

        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new GridMenuAdapter(MainActivity.this, PaymentHelper.languageCode, items));

        // The screen a tile opens depends on isAgent: users of type "0" go by the item's own id,
        // while agents ("1") go by grid position. Tiles that need the network are skipped when
        // offline. Any other isAgent value, or an unmapped tile, returns without starting
        // anything.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = null;

                // For user type "0", navigation goes by the item's own id minus one, so the grid
                // order does not matter. Id 4 (case 3) starts RequestedCashOut; unlisted ids do nothing.
                if ("0".equals(PaymentHelper.isAgent)) {

                    switch (PaymentHelper.screenItems.get(position).getPosition() - 1) {

                        case 0:
                            intent = new Intent(MainActivity.this, trActivity.class);
                            break;
                        case 1:
                            intent = new Intent(MainActivity.this, ServPaidActivity.class);
                            break;
                        case 2:
                            intent = new Intent(MainActivity.this, SadadActivity.class);
                            break;
                        case 3:
                            intent = new Intent(MainActivity.this, RequestedCashOut.class);
                            break;
                        case 4:
                            intent = new Intent(MainActivity.this, MyAccountsAct.class);
                            break;
                        case 5:
                            intent = new Intent(MainActivity.this, HistActivity.class);
                            break;
                        default:
                            return;
                    }

                } else if ("1".equals(PaymentHelper.isAgent)) {

                    // Agents of user type 3 who are online get six tiles; for example, position 1
                    // opens AgentActivityCIn with mType 4 and position 4 opens CanclActivity with
                    // type 2.
                    if ("3".equals(PaymentHelper.userType) && !"offline".equals(PaymentHelper.connectionMode)) {

                        // Position 0 starts its activity at once and returns, skipping the shared
                        // startActivity below.
                        if (position == 0) {
                            Intent i = new Intent(MainActivity.this, AgentActivityCIn.class);
                            i.putExtra("mType", 3);
                            MainActivity.this.startActivity(i);
                            return;
                        } else if (position == 1 && !"offline".equals(PaymentHelper.connectionMode)) {
                            intent = new Intent(MainActivity.this, AgentActivityCIn.class);
                            intent.putExtra("mType", 4);
                        } else if (position == 2) {
                            intent = new Intent(MainActivity.this, ServPaidActivity.class);
                        } else if (position == 3 && !"offline".equals(PaymentHelper.connectionMode)) {
                            intent = new Intent(MainActivity.this, QRreaderActivity.class);
                        } else if (position == 4 && !"offline".equals(PaymentHelper.connectionMode)) {
                            intent = new Intent(MainActivity.this, CanclActivity.class);
                            intent.putExtra("type", 2);
                        } else if (position == 5) {

                            intent = new Intent(MainActivity.this, HistActivity.class);
                        } else
                            return;

                    } else if (position == 0 && !"offline".equals(PaymentHelper.connectionMode)) {

                        intent = new Intent(MainActivity.this, QRreaderActivity.class);
                    } else if (position == 1) {
                        intent = new Intent(MainActivity.this, HistActivity.class);
                    } else if (position == 2 && !"offline".equals(PaymentHelper.connectionMode)) {
                        intent = new Intent(MainActivity.this, ServPaidActivity.class);
                    } else
                        return;


                } else
                    return;

                // intent is non-null here, since every path that leaves it null returns first.
                startActivity(intent);

            }
        });


    }

    /**
     * Shows the last user name in the usrName view when it is non-empty, then inflates the menu.
     * Any exception, such as a null lastUserName or a missing view, is swallowed and true is still
     * returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {

            TextView userNameView = findViewById(R.id.usrName);
            if (PaymentHelper.lastUserName.length() > 0 && !PaymentHelper.lastUserName.matches("")) {
                userNameView.setText(PaymentHelper.lastUserName);
            }
            getMenuInflater().inflate(R.menu.main, menu);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        try {

            // Both items open ChngPassActivity, with type "1" for changePass and "2" for
            // changePin; the title is the Arabic string when languageCode is "AR" and the English
            // one otherwise.
            if (id == R.id.changePass) {
                Intent intent = new Intent(this, ChngPassActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("title", "AR".equals(PaymentHelper.languageCode) ? getResources().getString(R.string.changePass) : getResources().getString(R.string.changePassE));
                startActivity(intent);
                return true;
            }
            if (id == R.id.changePin) {
                Intent intent = new Intent(this, ChngPassActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("title", "AR".equals(PaymentHelper.languageCode) ? getResources().getString(R.string.changePin) : getResources().getString(R.string.changePinE));

                startActivity(intent);
                return true;
            }
        } catch (Exception e) {

        }

        // Unhandled ids, or an exception while launching, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records when the screen left the foreground, in the format checkSessionTimeout parses back
     * on the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy",
                Locale.US);
        String currTime = sdf.format(Calendar.getInstance().getTime());

        preferences.put("puseTime", currTime);
    }

    /**
     * Retitles the password and PIN items in English mode and hides the offline item unless the
     * connection mode is offline; exceptions are swallowed and the default result is returned.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {

            MenuItem offlineItem = menu.findItem(R.id.offline);


            if ("EN".equals(PaymentHelper.languageCode)) {
                MenuItem changePassItem = menu.findItem(R.id.changePass);
                MenuItem changePinItem = menu.findItem(R.id.changePin);
                changePassItem.setTitle(getResources().getString(R.string.changePassE));
                changePinItem.setTitle(getResources().getString(R.string.changePinE));


            }

            if (!"offline".equals(PaymentHelper.connectionMode)) {
                offlineItem.setVisible(false);
            }


        } catch (Exception e) {

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The timeout check runs before the login-state check, so a timed-out session is
            // logged out before loggedIn is examined.
            if (preferences.getString("puseTime") != null) {
                // On timeout the user is logged out and sent to LogIn; the activity finishes, but
                // the process is not ended at this point.
                if (checkSessionTimeout() == 1) {


                    PinPaymentActivity pinPayment = new PinPaymentActivity(this);


                    pinPayment.logout();

                    Intent intent = new Intent(this, LogIn.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
            if (!"true".equals(PaymentHelper.loggedIn)) {

                Intent i = new Intent(this, LogIn.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                System.exit(0);
            }
        } catch (Exception e) {

        }


        // Cleared once the checks have run, so a later resume without a new pause does not measure
        // against the old timestamp.
        preferences.put("puseTime", "");
    }


    /**
     * Only delegates: interaction refreshes no timestamp, so the timeout measures time spent
     * paused, not idle time in the foreground.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }


    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


}
