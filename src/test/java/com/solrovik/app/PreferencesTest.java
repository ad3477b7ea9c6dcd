/*
 * Checks Preferences on the sample breeds. A fresh start opens only beagle and its photo 0.
 * Breeds, opened photos and completed photos saved through one instance are read back by a new
 * instance over the same context.
 */
package com.solrovik.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PreferencesTest extends AppTest {

    @Test
    public void firstRunOpensTheFirstBreedAndPhotoAndProgressSurvivesARestart() {
        // Built but not started: the test only needs it as the context.
        Activity activity = Robolectric.buildActivity(Tip.class).get();
        Preferences first = new Preferences(activity, BREEDS);
        assertEquals(Arrays.asList("beagle"), first.getOpenedBreeds());
        assertEquals(Arrays.asList(0), first.getOpenedDogs("beagle"));

        first.saveOpenedBreed("corgi");
        first.saveOpenedDog("corgi", 0);
        first.saveCompletedDog("beagle", 0);
        Preferences second = new Preferences(activity, BREEDS);
        assertEquals(Arrays.asList("beagle", "corgi"), second.getOpenedBreeds());
        assertEquals(Arrays.asList(0), second.getOpenedDogs("corgi"));
        assertEquals(Arrays.asList(0), second.getCompletedDogs("beagle"));
    }
}
