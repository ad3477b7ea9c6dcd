/*
 * Robolectric tests of the puzzle screen, each opened on beagle through AppTest.puzzle. They cover
 * the cut grid and level toast, a piece count that grows with opened photos, and solving by drops
 * along with what it saves. They also cover unlocking thumbnails after an ad, the tip and gallery
 * screens, the difficulty menu, and leaving the screen. Progress is checked through a fresh
 * Preferences over the puzzle, so each check reads what was saved.
 */
package com.solrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PuzzleTest extends AppTest {

    private static GridView grid(Puzzle puzzle) {
        return puzzle.findViewById(R.id.puzzleContainer);
    }

    /**
     * Pieces are ImageViews holding BitmapDrawables.
     */
    private static Bitmap bitmap(View piece) {
        return ((BitmapDrawable) ((ImageView) piece).getDrawable()).getBitmap();
    }

    private static Preferences progress(Puzzle puzzle) {
        return new Preferences(puzzle, BREEDS);
    }

    @Test
    public void showsTheLastOpenedPhotoCutIntoAGridWithTheBreedsTitle() throws InterruptedException {
        Puzzle puzzle = puzzle("beagle");
        assertEquals("Beagle", puzzle.getTitle().toString());
        // With only photo 0 open, the photo is cut 3×3 = 9 pieces and shown as level 1.
        assertEquals(9, grid(puzzle).getChildCount());
        assertEquals("Level 1 of 4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoDifficultyGrowsWithTheOpenedPhotos() throws InterruptedException {
        Preferences opened = new Preferences(Robolectric.buildActivity(Tip.class).get(), BREEDS);
        // Opening photos 1 and 2 makes photo 2 the last opened one, so it becomes the puzzle:
        // level 3, cut 4×4 = 16 pieces.
        opened.saveOpenedDog("beagle", 1);
        opened.saveOpenedDog("beagle", 2);
        Puzzle puzzle = puzzle("beagle");
        assertEquals(4, puzzle.getDifficulty());
        assertEquals(16, grid(puzzle).getChildCount());
        assertEquals("Level 3 of 4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void solvingSavesThePhotoOnceEveryPieceIsHomeAndOpensTheNext() throws Exception {
        Puzzle puzzle = puzzle("beagle");
        GridView grid = grid(puzzle);
        View[] pieces = pieces(grid);
        // After every drop, photo 0 counts as completed exactly when all pieces are home. Each
        // on-screen piece must also still show the same bitmap as a fresh view from the adapter at
        // that place.
        solve(grid, home -> {
            assertEquals(home, progress(puzzle).getCompletedDogs("beagle").contains(0));
            for (int p = 0; p < pieces.length; p++)
                assertSame(bitmap(pieces[p]), bitmap(grid.getAdapter().getView(p, null, grid)));
        });
        assertEquals(Arrays.asList(0), progress(puzzle).getCompletedDogs("beagle"));
        // Solving photo 0 opens photo 1.
        assertEquals(Arrays.asList(0, 1), progress(puzzle).getOpenedDogs("beagle"));

        // Once the photo is solved, tapping a piece opens the gallery.
        grid(puzzle).performItemClick(grid(puzzle).getChildAt(0), 0, 0);
        Intent gallery = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());

        // After the solve, the tip button brings up level 2, the newly opened photo.
        puzzle.findViewById(R.id.buttonShowTip).performClick();
        assertEquals("Level 2 of 4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void solvingTheLastPhotoOfABreedOpensTheNextBreed() throws Exception {
        Preferences played = new Preferences(Robolectric.buildActivity(Tip.class).get(), BREEDS);
        // Photos 0 to 3 are opened and 0 to 2 completed, which leaves photo 3, the breed's last,
        // as the puzzle.
        for (int dog = 0; dog < 4; dog++) {
            played.saveOpenedDog("beagle", dog);
            if (dog < 3)
                played.saveCompletedDog("beagle", dog);
        }
        Puzzle puzzle = puzzle("beagle");
        solve(grid(puzzle), home -> { });
        // Completing beagle's last photo opens corgi together with its first photo.
        assertTrue(progress(puzzle).getOpenedBreeds().contains("corgi"));
        assertEquals(Arrays.asList(0), progress(puzzle).getOpenedDogs("corgi"));
    }

    @Test
    public void aLockedThumbnailIsUnlockedAfterTheAdAndBecomesThePuzzle() throws InterruptedException {
        Puzzle puzzle = puzzle("beagle");
        // Photo 2 is locked while only photo 0 is open. After the yes, it becomes the puzzle at
        // level 3.
        unlock(puzzle, 2);

        // With the one interstitial used up and no video loaded, the photo opens all the same.
        puzzle.findViewById(R.id.buttonGallery).performClick();
        puzzle.setVideoAd(MobileAds.getRewardedVideoAdInstance(puzzle));
        unlock(puzzle, 3);
    }

    /** Taps the locked thumbnail, says yes to the ad and waits until its photo is the puzzle. */
    private static void unlock(Puzzle puzzle, int dog) throws InterruptedException {
        LinearLayout thumbnails = puzzle.findViewById(R.id.linearLayout);
        ((FrameLayout) thumbnails.getChildAt(dog)).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The level toast names the unlocked photo, e.g. "Level 3 of 4" for dog 2.
        until(() -> ("Level " + (dog + 1) + " of 4").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(progress(puzzle).getOpenedDogs("beagle").contains(dog));
    }

    @Test
    public void tipShowsThePhotoAndATapClosesIt() throws InterruptedException {
        Puzzle puzzle = puzzle("beagle");
        puzzle.findViewById(R.id.buttonShowTip).performClick();
        Intent intent = shadowOf(puzzle).getNextStartedActivity();
        // The tip receives the shown photo's link from the sample data.
        assertEquals("stubs/photos/beagle_1.png", intent.getStringExtra("CURRENT_DOG_URL"));

        Tip tip = Robolectric.buildActivity(Tip.class, intent).setup().get();
        ImageView photo = tip.findViewById(R.id.fullImage);
        until(() -> photo.getDrawable() != null);
        photo.performClick();
        // A tap on the full photo finishes the tip.
        assertTrue(tip.isFinishing());
    }

    @Test
    public void galleryButtonShowsTheBreedsPhotos() throws InterruptedException {
        Puzzle puzzle = puzzle("beagle");
        puzzle.findViewById(R.id.buttonGallery).performClick();
        Intent intent = shadowOf(puzzle).getNextStartedActivity();
        assertEquals("beagle", intent.getStringExtra("CURRENT_BREED"));
        // The default of -1 would show that the extra was missing.
        assertEquals(0, intent.getIntExtra("CURRENT_DOG", -1));

        GridView photos = Robolectric.buildActivity(Gallery.class, intent).setup().get().findViewById(R.id.galleryGrid);
        until(() -> photos.getAdapter() != null);
        // Beagle's smallImages list holds four links in the sample data.
        assertEquals(4, photos.getCount());
    }

    @Test
    public void difficultyMenuRecutsThePhotoAtOnce() throws InterruptedException {
        Puzzle puzzle = puzzle("beagle");
        // Expert is saved at once and recuts the current photo into 7×7 = 49 pieces without a
        // restart.
        puzzle.onOptionsItemSelected(new RoboMenuItem(R.id.action_expert));
        assertEquals("expert", puzzle.getSharedPreferences("userPref", 0).getString("difficulty", null));
        until(() -> grid(puzzle).getCount() == 49);

        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // and the test still expects the rate item to get through.
        shadowOf(puzzle.getApplication()).checkActivities(true);
        puzzle.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
    }

    @Test
    public void upClosesThePuzzleAndBackReturnsToTheList() throws InterruptedException {
        Puzzle up = puzzle("beagle");
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());

        Puzzle back = puzzle("beagle");
        // Back starts MainActivity explicitly as well as finishing the puzzle.
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }
}
