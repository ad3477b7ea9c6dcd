/*
 * Shows one image, loaded by URL from the starting intent at full screen width and a fixed height,
 * and closes when tapped. Without a connection it shows the inherited connection error and loads
 * nothing.
 */
package com.solrovik.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Tip
 * */
public class Tip extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hint);

        if (isConnected()) {
            ImageView fullImage = findViewById(R.id.fullImage);
            Bundle extras = getIntent().getExtras();

            int width = getResources().getDisplayMetrics().widthPixels;
            // Height is a fixed 380dp in pixels; at density 2.0 that is 760px, while width is the
            // whole screen width.
            int height = dpToPx(380, getApplicationContext());

            // With no extras nothing is requested and the view keeps its layout content.
            if(extras != null) {
                String currentDogUrl = extras.getString("CURRENT_DOG_URL");

                Glide
                    .with(getApplicationContext())
                    .load(currentDogUrl)
                        .apply(new RequestOptions().override(width, height))
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's normal target
                            // path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            fullImage.setImageDrawable(resource);
                            fullImage.setOnClickListener(click());
                            // The close-on-click listener is attached only after the image
                            // arrives; returning true tells Glide this callback already set the
                            // resource.
                            return true;
                        }
                    })
                    .into(fullImage);
            }
        } else {
            showConnectionError();
        }

    }

    /**
     * Convert DP to PX
     * @param dp DP value to be converted.
     * @param context Package context.
     * */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates: 10dp at density 1.5 gives 15px, but 3dp gives 4.5, cast to 4.
        return (int) (dp * density);
    }

    /**
     * Close this activity on click
     * */
    private View.OnClickListener click() {
        return v -> finish();
    }


}
