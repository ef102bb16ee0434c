/* Stand-in for the ad SDK's LoadAdError: handed to onAdFailedToLoad when no ad fills. */
package com.google.android.gms.ads;

public class LoadAdError {
}
