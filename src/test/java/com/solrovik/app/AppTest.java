package com.solrovik.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the app on the sample data in stubs/firestore.json: beagle (4 photos), corgi and husky (3 each). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final ArrayList<String> BREEDS = new ArrayList<>(Arrays.asList("beagle", "corgi", "husky"));

    @After
    public void releaseGlide() {
        Glide.tearDown();
    }

    /** Lets the main looper and Glide's threads run until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts Puzzle on the breed, as MainActivity leaves it chosen, and waits for its grid and level toast. */
    static Puzzle puzzle(String breed) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit().putString("current_breed", breed).commit();
        Puzzle puzzle = Robolectric.buildActivity(Puzzle.class).setup().get();
        GridView grid = puzzle.findViewById(R.id.puzzleContainer);
        until(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getCount() && ShadowToast.shownToastCount() > 0);
        return puzzle;
    }

    static View[] pieces(GridView grid) {
        View[] pieces = new View[grid.getChildCount()];
        for (int p = 0; p < pieces.length; p++)
            pieces[p] = grid.getChildAt(p);
        return pieces;
    }

    /**
     * Drops pieces onto each other until every piece is home, telling afterDrop each time whether all are;
     * the adapter's currentPos names the piece each place shows at first.
     */
    static void solve(GridView grid, Consumer<Boolean> afterDrop) throws ReflectiveOperationException {
        View[] pieces = pieces(grid);
        Field currentPos = PuzzleAdapter.class.getDeclaredField("currentPos");
        currentPos.setAccessible(true);
        int[] shown = ((int[]) currentPos.get(grid.getAdapter())).clone();
        for (int p = 0; p < shown.length; p++) {
            int q = p;
            while (shown[q] != p)
                q++;
            if (q == p)
                continue;
            drop(pieces[q], pieces[p]);
            shown[q] = shown[p];
            shown[p] = p;
            int home = 0;
            while (home < shown.length && shown[home] == home)
                home++;
            afterDrop.accept(home == shown.length);
        }
    }

    static void drop(View dragged, View target) {
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
    }
}
