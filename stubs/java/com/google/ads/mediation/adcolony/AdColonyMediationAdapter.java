// Stand-in for the AdColony mediation adapter: its app options take the GDPR settings and keep none.
package com.google.ads.mediation.adcolony;

public class AdColonyMediationAdapter {

    private static final AppOptions APP_OPTIONS = new AppOptions();

    public static AppOptions getAppOptions() {
        return APP_OPTIONS;
    }

    public static class AppOptions {

        public AppOptions setGDPRConsentString(String consentString) {
            return this;
        }

        public AppOptions setGDPRRequired(boolean required) {
            return this;
        }
    }
}
