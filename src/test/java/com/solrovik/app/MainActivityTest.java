/*
 * Robolectric tests of the breed list on the sample data. They cover names in the device language,
 * the progress and lock marks on each card, the offline dialog on every screen, opening or
 * unlocking a breed, and the options menu. start() builds MainActivity and waits through
 * AppTest.until until the list has its adapter and three cards and getShowAdmob() is true. Every
 * test that reads the list calls it first.
 */
package com.solrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    private MainActivity main;
    private RecyclerView list;

    private void start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.scroll);
        // Three cards, one for each sample breed.
        until(() -> list.getAdapter() != null && list.getChildCount() == 3 && main.getShowAdmob());
    }

    /**
     * Reduces a card's view to what the tests compare: "gone" unless it is visible, otherwise a
     * TextView's text, or "shown" for any other view, such as the lock image.
     */
    private String text(int card, int id) {
        View view = list.getChildAt(card).findViewById(id);
        if (view.getVisibility() != View.VISIBLE)
            return "gone";
        return view instanceof TextView ? ((TextView) view).getText().toString() : "shown";
    }

    @Test
    @Config(qualifiers = "+ru")
    public void listsBreedsWithNamesInTheDeviceLanguage() throws InterruptedException {
        start();
        // The +ru qualifier selects the Russian names. Beagle, first opened with one of its four
        // photos open, shows 1/4 and no lock.
        assertEquals("Бигль", text(0, R.id.breedName));
        assertEquals("1/4", text(0, R.id.countText));
        assertEquals("gone", text(0, R.id.lockImage));
        assertEquals("Корги", text(1, R.id.breedName));
        // Corgi is still locked, so its count is hidden, and locked husky shows the lock image.
        assertEquals("gone", text(1, R.id.countText));
        assertEquals("shown", text(2, R.id.lockImage));
    }

    @Test
    public void everyScreenAsksForAConnectionWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each screen finds itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, Puzzle.class, Tip.class, Gallery.class}) {
            Robolectric.buildActivity(screen).setup();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(screen.getName(), dialog.isShowing());
            assertEquals("Restart", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void opensAnOpenedBreedAndUnlocksALockedOneAfterTheAd() throws InterruptedException {
        start();
        // Beagle is open, so a tap starts its puzzle directly.
        list.getChildAt(0).findViewById(R.id.breedImage).performClick();
        assertPuzzleStarted("beagle");

        list.getChildAt(1).findViewById(R.id.breedImage).performClick();
        // A locked breed first asks whether to watch an ad.
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.watch_ad), shadowOf(question).getMessage().toString());
        // The stub video reports the reward and the close as soon as it is shown, so agreeing is
        // enough once the ad has loaded. until waits for the started activity.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertPuzzleStarted("corgi");
        assertTrue(new Preferences(main, BREEDS).getOpenedBreeds().contains("corgi"));
    }

    private void assertPuzzleStarted(String breed) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Puzzle.class.getName(), started.getComponent().getClassName());
        assertEquals(breed, started.getStringExtra("CURRENT_BREED"));
    }

    @Test
    public void menuSavesTheDifficultyAndRateOpensTheStore() throws InterruptedException {
        start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_hard));
        until(() -> "hard".equals(main.getSharedPreferences("userPref", 0).getString("difficulty", null)));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        // Rate opens the app's own store page through a market: link.
        assertEquals("market://details?id=com.solrovik.app", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
