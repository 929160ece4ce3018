// Stand-in for the ad service's InterstitialAd (not served to this build): show() displays nothing
// and reports the ad closed to its listener at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdRequest request;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the real InterstitialAd needs it to load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** The request last loaded, null once shown until the next load. */
    public AdRequest getLoadedRequest() {
        return request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        request = null;
        if (listener != null)
            listener.onAdClosed();
    }
}
