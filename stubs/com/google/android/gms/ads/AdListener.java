// Stand-in for the ad service's AdListener (not served to this build).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
