package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;

public class RemittanceTest extends WalletAppBase {

    @Test
    public void remittanceIsKeptAndItsCodeSentToTheBeneficiary() {
        login("cust1", "Pass1111", "771000001");
        toNonAcc screen = openRow(1, toNonAcc.class);
        type(screen, R.id.Tra_mobile, "771234567");
        type(screen, R.id.to_account_name, "محمد علي احمد");
        screen.findViewById(R.id.tra_amount).requestFocus();
        type(screen, R.id.tra_amount, "20000");
        ((Spinner) screen.findViewById(R.id.reg)).setSelection(2);
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  300"));

        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        assertEquals(WalletServer.lastCode("771234567"), result.getStringExtra("desc"));
        assertEquals(500000 - 20000 - 300, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void checksRunInOrder() {
        login("cust1", "Pass1111", "771000001");
        toNonAcc screen = openRow(1, toNonAcc.class);
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("   يجب ادخال كافة البيانات ", alertText());
        type(screen, R.id.Tra_mobile, "7712");
        type(screen, R.id.tra_amount, "1000");
        type(screen, R.id.to_account_name, "Ali 2");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.nameErr), alertText());
        type(screen, R.id.to_account_name, "Ali");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.nameLength) + "8", alertText());
        type(screen, R.id.to_account_name, "Ali  Hassan ");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("يجب ادخال موبايل المستفيد بشكل صحيح", alertText());
        type(screen, R.id.Tra_mobile, "771234567");
        type(screen, R.id.to_account_name, "Ali Hassan");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("يجب اختيار منطقة التسليم", alertText());
    }
}
