package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Every callback is an empty no-op, so a subclass overrides only the ones it needs and the rest
 * are dropped.
 */
public class eyd3OXAZgV extends R7N8DF4OVS.HISPj7KHQ7_2
{
    @Override
    public void HISPj7KHQ7(else_ response) {}

    @Override
    public void HISPj7KHQ7(com.google.android.gms.common.HISPj7KHQ7_2 connStatus,
            com.google.android.gms.DxDJysLV5r.HISPj7KHQ7.HISPj7KHQ7_2 authCodeResult) {}

    @Override
    public void HISPj7KHQ7(Status statusCode) {}

    @Override
    public void HISPj7KHQ7(Status statusCode, GoogleSignInAccount account) {}

    @Override
    public void Wja3o2vx62(Status status) {}
}
