/*
 * Renders the app's login screen once to a PNG file so it can be looked at, under Robolectric with
 * native graphics so that drawing the window yields real pixels rather than a blank bitmap.
 */
package com.zaltezo.murisimobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import keystore.AndroidKeyStoreProvider;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import walletserver.WalletServer;

/**
 * The start: not a test. Starts the wallet server stand-in on a free loopback port, points the
 * app's setting at it, launches the launcher activity (LogIn) under Robolectric, the app's host
 * here, and saves what its window shows as target/login.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.register();
        PaymentHelper.baseUrl = WalletServer.start();
        // setup() creates, starts, resumes and shows the activity, which lays its window out;
        // without that the decor view's width and height would be zero and createBitmap would
        // throw.
        Activity activity = Robolectric.buildActivity(LogIn.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
