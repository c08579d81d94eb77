/*
 * Checks the home screen each user type gets. tile reads a grid cell's label and icon; clickAll
 * clicks every tile and records the screen each one starts. The customer test also checks which
 * drawer items the login flags show, where each drawer item leads, and the extras the options menu
 * passes to ChngPassActivity. The second test repeats the grid checks for an agent, a merchant and
 * a customer in offline mode.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.PaymentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends WalletAppBase {

    /** The tile's label and icon, read from the laid-out grid. */
    static String tile(GridView grid, int position) {
        // The icon is compared by the resource id it was created from, so expected values are
        // written as label, "|", then an R.mipmap id.
        View cell = grid.getChildAt(position);
        int icon = shadowOf(((ImageView) cell.findViewById(R.id.imgview)).getDrawable()).getCreatedFromResId();
        return ((TextView) cell.findViewById(R.id.text)).getText() + "|" + icon;
    }

    /** Clicks each tile and returns the screens they start. */
    static List<String> clickAll(MainActivity home) {
        GridView grid = home.findViewById(R.id.gridview);
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Position and id are both i. Each click's started screen is read before the next
            // click, so the list follows grid order.
            grid.performItemClick(grid.getChildAt(i), i, i);
            screens.add(started(home));
        }
        return screens;
    }

    @Test
    public void customerHomeStartsEachScreen() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(6, grid.getChildCount());
        assertEquals("تحويل |" + R.mipmap.ic_launcher_trans, tile(grid, 0));
        assertEquals(" ATM|" + R.mipmap.ic_request_cash, tile(grid, 3));
        assertEquals("تقارير|" + R.mipmap.ic_launcher_bnk_acc, tile(grid, 5));
        assertEquals(Arrays.asList("trActivity", "ServPaidActivity", "SadadActivity", "RequestedCashOut", "MyAccountsAct",
                "HistActivity"), clickAll(home));

        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.bankAccReq).isVisible());   // cust1: reqPriv "1"
        assertFalse(drawer.findItem(R.id.addAcc).isVisible());      // addNewWallt "0"
        int[] items = {R.id.compInf, R.id.branches, R.id.termsCond, R.id.contctUs, R.id.feeCalc, R.id.bankAccReq, R.id.notifications};
        List<String> screens = new ArrayList<>();
        for (int item : items) {
            drawer.performIdentifierAction(item, 0);
            screens.add(started(home));
        }
        assertEquals(Arrays.asList("MyInfoActivity:compInf", "MyInfoActivity:br", "MyInfoActivity:termsCond",
                "MyInfoActivity:contctUs", "CalcFeeActivity", "ReqOptionActivity", "notifActivity"), screens);

        shadowOf(home).clickMenuItem(R.id.changePass);
        Intent pass = nextStarted(home);
        // The same ChngPassActivity serves both items; type "1" selects the password change and
        // "2" the PIN change.
        assertEquals("1", pass.getStringExtra("type"));
        assertEquals(home.getString(R.string.changePass), pass.getStringExtra("title"));
        shadowOf(home).clickMenuItem(R.id.changePin);
        Intent pin = nextStarted(home);
        assertEquals(ChngPassActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("2", pin.getStringExtra("type"));
    }

    /** Agents, merchants and (offline) customers each get their own tiles; offline hides the online-only drawer items. */
    @Test
    public void gridByUserType() {
        login("agent1", "Pass4444", "771000004");
        MainActivity agent = home();
        GridView grid = agent.findViewById(R.id.gridview);
        assertEquals("ايداع نقدي |" + R.mipmap.ic_launcher_trans, tile(grid, 0));
        assertEquals("QR Scan|" + R.mipmap.qr_launcher_round, tile(grid, 3));
        assertEquals(" صرف حوالة |" + R.mipmap.ic_launcher_trans, tile(grid, 4));
        // The agent's first two tiles open the same AgentActivityCIn with mType 3 and 4, the
        // values AgentCashTest's open passes.
        assertEquals(Arrays.asList("AgentActivityCIn:3", "AgentActivityCIn:4", "ServPaidActivity", "QRreaderActivity",
                "CanclActivity:2", "HistActivity"), clickAll(agent));
        Menu drawer = ((NavigationView) agent.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.addAcc).isVisible());       // agent1: addNewWallt "1"
        assertFalse(drawer.findItem(R.id.bankAccReq).isVisible());  // reqPriv "0"
        drawer.performIdentifierAction(R.id.addAcc, 0);
        assertEquals("AddAccActivity", started(agent));

        login("merch1", "Pass3333", "771000003");
        grid = home().findViewById(R.id.gridview);
        assertEquals("QR Scan|" + R.mipmap.qr_launcher_round, tile(grid, 0));
        assertEquals("تقارير|" + R.mipmap.ic_launcher_bnk_acc, tile(grid, 1));
        assertEquals("  سداد خدمات|" + R.mipmap.ic_request_cash, tile(grid, 2));
        // The merchant's MainActivity is taken back from the grid's context, since home() was not
        // kept in a variable.
        assertEquals(Arrays.asList("QRreaderActivity", "HistActivity", "ServPaidActivity"), clickAll((MainActivity) grid.getContext()));

        login("cust1", "Pass1111", "771000001");
        PaymentHelper.connectionMode = "offline";   // as the offline login leaves it
        MainActivity offline = home();
        // Offline, the customer keeps only the first three tiles, and the bank-request drawer item
        // is hidden.
        assertEquals(Arrays.asList("trActivity", "ServPaidActivity", "SadadActivity"), clickAll(offline));
        assertFalse(((NavigationView) offline.findViewById(R.id.nav_view)).getMenu().findItem(R.id.bankAccReq).isVisible());
    }
}
