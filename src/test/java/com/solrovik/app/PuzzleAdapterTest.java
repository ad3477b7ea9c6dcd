/*
 * Builds a PuzzleAdapter with 2 two hundred times over a 12×12 bitmap whose four quarters carry
 * distinct top-left markers, and checks that the four pieces never all start at home.
 */
package com.solrovik.app;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PuzzleAdapterTest extends AppTest {

    @Test
    public void neverStartsSolved() {
        ImageView photo = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap quarters = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        // Quarter p starts at (p % 2 * 6, p / 2 * 6), e.g. p = 3 at (6, 6), and gets the opaque
        // marker 0xff000000 | p.
        for (int p = 0; p < 4; p++)
            quarters.setPixel(p % 2 * 6, p / 2 * 6, 0xff000000 | p);
        photo.setImageBitmap(quarters);
        for (int i = 0; i < 200; i++) {
            PuzzleAdapter adapter = new PuzzleAdapter(RuntimeEnvironment.getApplication(), photo, 2, win -> { });
            int home = 0;
            for (int p = 0; p < 4; p++)
                if (((Bitmap) adapter.getItem(p)).getPixel(0, 0) == (0xff000000 | p))
                    home++;
            assertNotEquals(4, home);
        }
    }
}
