package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

/** Stand-in for the sign-in service's client library: the auth code result a callback receives (used as a type only). */
public class HISPj7KHQ7_2 {
}
