package com.zaltezo.murisimobile;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class LoginTest extends WalletAppBase {

    @Test
    public void onlineLoginReachesHome() {
        login("cust1", "Pass1111", "771000001");
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication(), "PREF_SH");
        assertEquals("true", PaymentHelper.emptyCatch);
        assertEquals("online", PaymentHelper.slotClass);
        assertEquals("cust1", prefs.getString("UserId"));
    }
}
