/*
 * Stand-in for the consent library: asks, in a plain dialog, whether ads may be personalised,
 * stores the answer, and builds ad requests that carry it. The EEA check uses the device's
 * network country, else its locale.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {
    private static final String PREFS = "consent_sdk";
    private static final String PERSONALIZED = "personalized";
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    public interface ConsentCallback {
        void onResult(boolean isConsentUpdated);
    }

    private final Builder builder;

    private ConsentSDK(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Context context;
        private String logTag = "ConsentSDK";
        private String privacyPolicy = "";
        private String publisherId = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }

    /** Shows the question; either answer is stored, then the callback gets true. */
    public void checkConsent(final ConsentCallback callback) {
        Log.d(builder.logTag, "Asking consent for publisher " + builder.publisherId);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs(builder.context).edit()
                        .putBoolean(PERSONALIZED, which == DialogInterface.BUTTON_POSITIVE).apply();
                callback.onResult(true);
            }
        };
        Builder.dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ads")
                .setMessage("May ads be personalised for you?\nPrivacy policy: " + builder.privacyPolicy)
                .setCancelable(false)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .create();
        Builder.dialog.show();
    }

    public static boolean isUserLocationWithinEea(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.US));
    }

    public static AdRequest getAdRequest(Context context) {
        // In this stub the stored answer rides along as a plain flag, and an unset answer counts
        // as non-personalised; the library instead builds the request with AdRequest.Builder and
        // marks non-personalised requests with an "npa" extra.
        return new AdRequest(prefs(context).getBoolean(PERSONALIZED, false));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
