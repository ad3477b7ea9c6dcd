/*
 * Base for screens that show AdMob ads whose placements are switched by Firebase Remote Config. On
 * creation it reads the publisher id and, when the user is in the EEA or their location is
 * unknown, passes the consent choice to AdColony, AppLovin, IronSource and Unity. A subclass calls
 * getRemoteValues, and only a successful fetch sets the flags. When admob is on, initializeAdmob
 * then creates the banner, interstitial and rewarded video and loads the enabled ones. The
 * lifecycle overrides pause, resume and destroy whichever banner and video exist.
 */
package com.solrovik.app

import android.os.Bundle
import android.util.Log
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ads.metadata.MetaData

abstract class AdActivity : BaseActivity() {

    private var bannerAd: AdView? = null
    /**
     * Assigned only inside initializeAdmob when showVideo is true, and loadVideoAd reads it, so
     * loadVideoAd must not run before that branch has.
     */
    private lateinit var videoAdRequest: AdRequest
    /**
     * Created in initializeAdmob, and because it is lateinit, reading it before then throws.
     */
    lateinit var interstitialAd: InterstitialAd
        private set
    var videoAd: RewardedVideoAd? = null
    var pubId = ""
        private set
    var showAdmob = false
        private set
    var showAppodeal = false
        private set
    private var showBanner = false
    var showInterstitial = false
        private set
    var showVideo = false
        private set
    /**
     * When true, every request built in initializeAdmob carries the npa extra set to "1". It
     * starts false and this class never assigns it.
     */
    var consentValue = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pubId = getString(R.string.admob_pub_id)

        ConsentInformation.getInstance(this).run {
            // Consent is forwarded only when the location is EEA or unknown. Elsewhere no partner
            // call is made.
            if (isRequestLocationInEeaOrUnknown) {
                // Only PERSONALIZED counts as consent, so NON_PERSONALIZED and UNKNOWN both become
                // false and AdColony gets "0".
                val consent = consentStatus == ConsentStatus.PERSONALIZED
                with(AdColonyMediationAdapter.getAppOptions()) {
                    setGDPRConsentString(if (consent) "1" else "0")
                    setGDPRRequired(true)
                }

                AppLovinPrivacySettings.setHasUserConsent(consent, applicationContext)

                IronSource.setConsent(consent)

                // Unity reads this key from its metadata store, and commit writes it there.
                with(MetaData(applicationContext)) {
                    set("gdpr.consent", consent)
                    commit()
                }
            }
        }
    }

    fun getRemoteValues() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The XML defaults apply until a fetch is activated, and getBoolean falls back to them for
        // keys the server does not send.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // The listener is scoped to this activity, so it is removed if the activity stops before
        // the task completes.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                showAdmob = firebaseRemoteConfig.getBoolean("admob")
                showAppodeal = firebaseRemoteConfig.getBoolean("appodeal")
                showBanner = firebaseRemoteConfig.getBoolean("banner_main")
                showInterstitial = firebaseRemoteConfig.getBoolean("interstitial_main")
                showVideo = firebaseRemoteConfig.getBoolean("video_main")
                // Called only after the flags are set, since initializeAdmob reads showBanner,
                // showInterstitial and showVideo.
                initializeAds()
                Log.d("FirebaseRemoteConfig", "Fetched and activated")
            } else {
                // On failure the flags keep their previous values, which are false on the first
                // call, so no ads are initialized.
                Log.w("FirebaseRemoteConfig", "Fetch failed")
            }
        }
    }

    private fun initializeAds() {
        if (showAdmob) {
            initializeAdmob()
        }
    }

    /**
     * The banner is looked up by id, so the layout must already be set. If it is not, bannerAd
     * stays null and the banner load is skipped.
     */
    open fun initializeAdmob() {
        MobileAds.initialize(this) { }

        bannerAd = findViewById(R.id.bannerAdmob)
        interstitialAd = InterstitialAd(this)
        videoAd = MobileAds.getRewardedVideoAdInstance(this)

        if (showBanner) {
            if (consentValue) {
                // with returns the built request, and run then hands it to the banner.
                with(Bundle()) {
                    putString("npa", "1")
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, this).build()
                }.run {
                    bannerAd?.loadAd(this)
                }
            } else {
                AdRequest.Builder().build().run {
                    bannerAd?.loadAd(this)
                }
            }
        }

        if (showInterstitial) {
            interstitialAd.adUnitId = getString(R.string.admob_interstitial_key)
            if (consentValue) {
                with(Bundle()) {
                    putString("npa", "1")
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, this).build()
                }.let {
                    interstitialAd.loadAd(it)
                }
            } else {
                AdRequest.Builder().build().let {
                    interstitialAd.loadAd(it)
                }
            }
        }

        if (showVideo) {
            videoAdRequest = if (consentValue) {
                with(Bundle()) {
                    putString("npa", "1")
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, this).build()
                }
            } else {
                AdRequest.Builder().build()
            }
            // Starts the first rewarded load at once. Callers can call loadVideoAd again later to
            // load another.
            loadVideoAd()
        }
    }

    fun loadVideoAd() {
        videoAd?.run {
            loadAd(getString(R.string.admob_video_key), videoAdRequest)
        }
    }

    override fun onResume() {
        // Ad objects are resumed before super here, and paused or destroyed before super in the
        // two callbacks below.
        videoAd?.resume(this)
        bannerAd?.resume()
        super.onResume()
    }

    override fun onPause() {
        videoAd?.pause(this)
        bannerAd?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        videoAd?.destroy(this)
        bannerAd?.destroy()
        super.onDestroy()
    }
}
