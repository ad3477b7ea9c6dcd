/*
 * Shows the main grid of breeds once ad consent is settled. onCreate checks connectivity and asks
 * the consent service for the user's status, showing a consent form when needed, and records in
 * consentValue whether only non-personalized ads are allowed. Each consent outcome then calls
 * updateUI, which resets the difficulty and loads every breed document from Firestore into the
 * parallel lists, builds Preferences and the BreedCard list, and hands them to MainAdapter. Taps
 * come back through onImageClick, which chooses between an interstitial, a rewarded-video offer or
 * a direct start before launching Puzzle with the breed and the consent flag.
 */
package com.solrovik.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AdActivity implements MainAdapter.OnImageClickListener {

    /**
     * Key under which the chosen difficulty is stored in the "userPref" shared preferences file.
     */
    private static final String DIFFICULTY = "difficulty";

    /**
     * True only when the user chose non-personalized ads; it stays false for personalized consent
     * and for users outside the EEA, and is passed to Puzzle as CONSENT_VALUE.
     */
    private boolean consentValue;

    private ConsentForm form;
    private Preferences preferences;
    private FirebaseFirestore database;

    /**
     * Created only in loadImagesAndCount; the locale-name callbacks use it to refresh rows after
     * renaming a card.
     */
    private MainAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * The same list object that Preferences holds, so breeds unlocked later through
     * saveOpenedBreed show up here too; it is null until the database load has finished, which
     * onImageClick checks.
     */
    private ArrayList<String> openedBreeds;
    /**
     * workNames, linksArray, dogsCount and localeNames are parallel: index i in each refers to the
     * same kept Firestore document, in query order. breedCards uses the same index, and adapter
     * positions map back to breeds through workNames.
     */
    private ArrayList<String> workNames;
    private ArrayList<String> localeNames;
    private ArrayList<Integer> dogsCount;
    private ArrayList<BreedCard> breedCards;
    private ArrayList<ArrayList<String>> linksArray;


    {
        // Created before onCreate so the Firestore callback can append to them without null
        // checks.
        workNames = new ArrayList<>();
        localeNames = new ArrayList<>();
        dogsCount = new ArrayList<>();
        linksArray = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When offline, neither consent nor breed data is requested; only the connection error is
        // shown.
        if (isConnected()) {
            final ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
            consentInformation.addTestDevice("747D13CF687C56079A44498ECCA04683");
            // Treated as personalized until a consent status says otherwise.
            consentValue = false;
            ConsentInformation.getInstance(MainActivity.this).requestConsentInfoUpdate(new String[]{getPubId()}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // Only users in the EEA or at an unknown location need a consent decision;
                    // everyone else goes straight to updateUI with consentValue still false.
                    if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            consentValue = false;
                            updateUI();
                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            consentValue = true;
                            updateUI();
                        } else {
                            // Reached for an UNKNOWN status. privacyUrl stays null if the string
                            // resource is not a valid URL, and the form is built with that null.
                            URL privacyUrl = null;
                            try {
                                privacyUrl = new URL(getString(R.string.gdpr_link));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            form = new ConsentForm.Builder(MainActivity.this, privacyUrl).withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    // form is assigned before load() is called below, so it is
                                    // already set when this callback shows it.
                                    form.show();
                                }

                                @Override
                                public void onConsentFormClosed(ConsentStatus consentStatus1, Boolean userPrefersAdFree) {
                                    // Any closing status other than NON_PERSONALIZED, including an
                                    // unknown one, counts as personalized.
                                    if (consentStatus1 == ConsentStatus.NON_PERSONALIZED) {
                                        consentValue = true;
                                        updateUI();
                                    } else {
                                        consentValue = false;
                                        updateUI();
                                    }
                                }
                            }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
                            form.load();
                        }
                    } else {
                        updateUI();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String s) {
                    // When the consent lookup fails, no UI is built here; the inherited restartApp
                    // is called with the application context instead.
                    restartApp(MainActivity.this.getApplicationContext());
                }
            });
        } else {
            showConnectionError();
        }
    }


    /**
     * Runs after every consent outcome, so each time the screen is created the difficulty goes
     * back to "auto", whatever was picked from the menu before.
     */
    private void updateUI() {
        saveDifficulty("auto");
        stuffActivity();
    }

    private void stuffActivity() {
        database = FirebaseFirestore.getInstance();
        database.collection(getString(R.string.db_name))
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Index of the next kept document. It is the position this document takes
                        // in all the parallel lists and is handed to loadLocaleNames so the
                        // translated name lands at that same index; documents without smallImages
                        // are skipped and do not advance it.
                        int count = 0;
                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                            if (document.exists() && document.contains("smallImages")) {
                                workNames.add(document.getId());
                                // The list must not be empty, because loadImagesAndCount uses
                                // element 0 as the thumbnail; its size becomes the breed's total
                                // picture count.
                                ArrayList<String> links = (ArrayList<String>) document.get("smallImages");
                                linksArray.add(links);
                                dogsCount.add(links.size());
                                // The document id is the display name until a localized name
                                // arrives.
                                localeNames.add(document.getId());
                                loadLocaleNames(count, document.getId());
                                count++;
                                Log.d("DOC", "DocumentSnapshot data: " + document.getData());
                            } else {
                                Log.d("DOC", "No such document");
                            }
                        }
                        // Preferences is built only after workNames is complete, because on a
                        // first run it unlocks workNames[0] and seeds an entry for each breed.
                        preferences = new Preferences(MainActivity.this, workNames);
                        openedBreeds = preferences.getOpenedBreeds();
                        breedCards = new ArrayList<>();
                        // Cards are built only after every document has been collected, so indices
                        // in breedCards match the parallel lists.
                        loadImagesAndCount(openedBreeds, workNames);
                        getRemoteValues();
                    } else {
                        Log.d("AllDocuments", "Error getting documents: ", task.getException());
                    }
                });
    }

    /**
     * Asks the breed's names subcollection for entries whose locale equals the device language
     * code, such as "en". The callback runs on the main thread after stuffActivity's listener has
     * built breedCards and adapter. Each match is inserted into localeNames at index count,
     * renames card count and refreshes the list. With no match, the card keeps the document id.
     */
    private void loadLocaleNames(int count, String docId) {
        database.collection(getString(R.string.db_name) + "/" + docId + "/names")
                .whereEqualTo("locale", Locale.getDefault().getLanguage())
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                            localeNames.add(count, (String) document.getData().get("name"));
                            breedCards.get(count).setName(localeNames.get(count));
                            adapter.notifyDataSetChanged();
                            Log.d("LocaleNames", document.getId() + " => " + document.getData());
                        }
                    } else {
                        Log.w("LocaleNames", "Error getting locale names: ", task.getException());
                    }
                });
    }


    /**
     * Builds one card per breed. An unlocked breed gets the full constructor with its opened and
     * total picture counts and lock false; for example, breed 2 with 3 opened dogs out of 12
     * pictures becomes BreedCard(2, firstLink, name, 3, 12, false). A locked breed gets only its
     * index, thumbnail and name.
     */
    private void loadImagesAndCount(ArrayList<String> openedBreeds, ArrayList<String> workNames) {
        String link;
        String name;
        int openedCount;
        int dogsTotal;
        for (int i = 0; i < workNames.size(); i++) {
            // getOpenedDogs returns an empty list for a breed with no entry, giving a count of 0.
            openedCount = preferences.getOpenedDogs(this.workNames.get(i)).size();
            link = linksArray.get(i).get(0);
            name = localeNames.get(i);
            dogsTotal = dogsCount.get(i);
            if (openedBreeds.contains(this.workNames.get(i))) {
                breedCards.add(new BreedCard(i, link, name, openedCount, dogsTotal, false));
            } else {
                breedCards.add(new BreedCard(i, link, name));
            }
        }
        RecyclerView rv = findViewById(R.id.scroll);
        adapter = new MainAdapter(getApplicationContext(), breedCards);
        adapter.setOnImageClickListener(this);
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
        // Keeps four off-screen rows bound, so scrolling back to them does not rebind them and
        // reload their images.
        rv.setItemViewCacheSize(4);
    }

    @Override
    public void onImageClick(View view, int position) {
        // position is an adapter position, which equals the breed's index in workNames.
        String breed = workNames.get(position);
        // Stored as current_breed before any ad or dialog, whichever path follows.
        saveChosenBreed(breed);
        // Unlocked breed: show an interstitial if one is enabled; otherwise record the breed and
        // dog 0 and start at once.
        if (openedBreeds != null && openedBreeds.contains(breed)) {
            if (getShowAdmob() && getShowInterstitial()) {
                displayInterstitialAdmob(breed, 0);
            } else if (getShowAppodeal() && getShowInterstitial()) {
                displayInterstitialAppodeal(breed, 0);
            } else {
                preferences.saveOpenedBreed(breed);
                preferences.saveOpenedDog(breed, 0);
                startPuzzle(breed);
            }
        } else {
            // Locked breed: when an ad network and video ads are enabled, the user is asked to
            // watch a video to unlock it; otherwise it is unlocked for free.
            if (getShowAppodeal() || getShowAdmob()) {
                if (getShowVideo()){
                    showDialog(breed);
                } else {
                    preferences.saveOpenedBreed(breed);
                    preferences.saveOpenedDog(breed, 0);
                    startPuzzle(breed);
                }
            } else {
                preferences.saveOpenedBreed(breed);
                preferences.saveOpenedDog(breed, 0);
                startPuzzle(breed);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Difficulty items store their key; the rate item opens the store page through the market
        // scheme, and when no app can handle it, the failure is only logged.
        switch (item.getItemId()) {
            case R.id.action_auto:
                saveDifficulty("auto");
                break;
            case R.id.action_easy:
                saveDifficulty("easy");
                break;
            case R.id.action_normal:
                saveDifficulty("normal");
                break;
            case R.id.action_hard:
                saveDifficulty("hard");
                break;
            case R.id.action_veryhard:
                saveDifficulty("veryhard");
                break;
            case R.id.action_expert:
                saveDifficulty("expert");
                break;
            case R.id.action_rate:
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown items fall back to "auto".
                saveDifficulty("auto");
                break;
        }
        // Every handled item is marked checked, including the rate item, before the default
        // handling in super.
        item.setChecked(true);
        return super.onOptionsItemSelected(item);
    }

    private void saveDifficulty(String difficulty) {
        // The write runs on its own thread; it goes to the same "userPref" file that
        // saveChosenBreed uses.
        new Thread(() -> {
            sharedPreferences = getSharedPreferences("userPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DIFFICULTY, difficulty);
            editor.apply();
        }).start();
    }

    private void saveChosenBreed(String breed) {
        SharedPreferences sharedPref = getSharedPreferences(
                "userPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("current_breed", breed);
        editor.apply();
    }

    /**
     * Passes the breed and the consent flag to Puzzle. Any exception is only logged, so a failed
     * launch leaves the user on this screen.
     */
    private void startPuzzle(String breed) {
        try {
            Bundle puzzleBundle = new Bundle();
            puzzleBundle.putString("CURRENT_BREED", breed);
            puzzleBundle.putBoolean("CONSENT_VALUE", consentValue);
            Intent intentPuzzle = new Intent(MainActivity.this, Puzzle.class);
            intentPuzzle.putExtras(puzzleBundle);
            startActivity(intentPuzzle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close listener is installed before showing, so closing the ad starts the puzzle; if no
     * interstitial is loaded, the puzzle starts at once. It does not unlock the breed, so callers
     * for locked breeds save it first.
     */
    private void displayInterstitialAdmob(final String breed, int i) {
        getInterstitialAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startPuzzle(breed);
            }
        });
        if (getInterstitialAd().isLoaded()) {
            getInterstitialAd().show();
        } else {
            startPuzzle(breed);
        }
    }

    private void displayInterstitialAppodeal(final String breed, int i) {
    }

    /**
     * Only onRewarded unlocks the breed and starts the puzzle; closing the video before the reward
     * leaves the breed locked. If no video is loaded, the user is not blocked: the breed is
     * unlocked and either an interstitial or the puzzle follows.
     */
    private void displayVideoAdmob(final String breed, int v) {
        getVideoAd().setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                preferences.saveOpenedBreed(breed);
                preferences.saveOpenedDog(breed, 0);
                startPuzzle(breed);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load asks for a new video, so a later attempt may find one ready.
                loadVideoAd();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        if (getVideoAd().isLoaded()) {
            getVideoAd().show();
        } else if (getShowInterstitial() && getInterstitialAd().isLoaded()) {
            preferences.saveOpenedBreed(breed);
            preferences.saveOpenedDog(breed, 0);
            displayInterstitialAdmob(breed, v);
        } else {
            preferences.saveOpenedBreed(breed);
            preferences.saveOpenedDog(breed, 0);
            startPuzzle(breed);
        }
    }

    private void displayVideoAppodeal(final String breed, int v) {
    }


    /**
     * Yes plays a video from whichever network is enabled; No or cancelling only closes the dialog
     * and leaves the breed locked.
     */
    private void showDialog(String breed) {
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle(R.string.advertising);
        adb.setMessage(R.string.watch_ad);
        adb.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            if (getShowAdmob() && getShowVideo()) {
                displayVideoAdmob(breed, 0);
            } else if (getShowAppodeal() && getShowVideo()) {
                displayVideoAppodeal(breed, 0);
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.setCancelable(true);
        adb.show();
    }
}
