// Stand-in for ironSource's SDK (not served by any registry reachable here); keeps nothing.
package com.ironsource.mediationsdk;

public class IronSource {

    public static void setConsent(boolean consent) {
    }
}
