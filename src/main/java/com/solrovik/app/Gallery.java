/*
 * Shows one breed's photos in a two-column grid of square thumbnails. When a connection is
 * available, it takes the breed id from the CURRENT_BREED extra and reads the Firestore collection
 * named by R.string.db_name. It passes the smallImages links of the document with that id to an
 * ArrayAdapter whose getView loads each link with Glide, then moves the grid to the CURRENT_DOG
 * position. Offline, it shows the connection error instead.
 */
package com.solrovik.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Gallery of the breed's photos
 * */
public class Gallery extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        if (isConnected()) {
            GridView gridView = findViewById(R.id.galleryGrid);
            Bundle extras = getIntent().getExtras();
            // Two photos a row, each a square of half the screen width.
            int size = getResources().getDisplayMetrics().widthPixels / 2;

            if (extras != null) {
                String currentBreed = extras.getString("CURRENT_BREED");
                // The whole collection is read and the breed is picked out by id below, so the
                // grid stays empty until the read completes.
                FirebaseFirestore.getInstance().collection(getString(R.string.db_name)).get().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                            if (document.getId().equals(currentBreed)) {
                                ArrayList<String> links = (ArrayList<String>) document.get("smallImages");
                                // Resource id 0 is never inflated, because getView builds its own
                                // ImageView.
                                gridView.setAdapter(new ArrayAdapter<String>(this, 0, links) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(Gallery.this);
                                        // Each cell is size by size, e.g. 540×540 px on a 1080 px
                                        // wide screen.
                                        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                                        Glide.with(getApplicationContext())
                                                .load(getItem(position))
                                                .apply(new RequestOptions().override(size, size))
                                                .centerCrop()
                                                .placeholder(R.drawable.placeholder)
                                                .into(imageView);
                                        return imageView;
                                    }
                                });
                                // getInt gives 0 when CURRENT_DOG is missing, so the grid then
                                // starts at the first photo.
                                gridView.setSelection(extras.getInt("CURRENT_DOG"));
                            }
                        }
                    } else {
                        // A failed read is only logged, and the grid stays empty.
                        Log.w("Gallery", "Error getting documents: ", task.getException());
                    }
                });
            }
        } else {
            showConnectionError();
        }
    }
}
