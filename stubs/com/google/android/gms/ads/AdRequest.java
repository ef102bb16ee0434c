/*
 * Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt here): it only carries
 * whether the user allowed personalised ads.
 */
package com.google.android.gms.ads;

public class AdRequest {
    final boolean personalized;

    public AdRequest(boolean personalized) {
        this.personalized = personalized;
    }
}
