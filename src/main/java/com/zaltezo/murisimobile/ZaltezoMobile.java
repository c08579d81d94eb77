/*
 * Empty Application subclass that adds nothing to the default application lifecycle.
 */
package com.zaltezo.murisimobile;

import android.app.Application;

public class ZaltezoMobile extends Application {
}
