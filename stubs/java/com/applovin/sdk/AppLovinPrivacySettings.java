// Stand-in for AppLovin's privacy settings (not served by any registry reachable here); keeps nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
