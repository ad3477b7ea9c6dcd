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
        photo.setImageBitmap(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            PuzzleAdapter adapter = new PuzzleAdapter(RuntimeEnvironment.getApplication(), photo, 2, win -> { });
            int home = 0;
            for (int p = 0; p < 4; p++)
                if ((int) adapter.getView(p, null, null).getTag() == p)
                    home++;
            assertNotEquals(4, home);
        }
    }
}
