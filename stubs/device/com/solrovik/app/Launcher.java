// Stand-in for the device: Android is this app's host, and Robolectric plays it here. This starts the
// app as the launcher does (the Application from the manifest, then MainActivity), lets the main looper
// run until the breed list has loaded, and prints what the screen shows.
// Run it with: mvn test -Dtest=Launcher (the plain test run leaves it out).
package com.solrovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.scroll);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getChildCount() < list.getAdapter().getItemCount()); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            TextView count = card.findViewById(R.id.countText);
            System.out.println(((TextView) card.findViewById(R.id.breedName)).getText() + "  "
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : "locked"));
        }
    }
}
