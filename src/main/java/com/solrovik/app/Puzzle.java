/*
 * Runs one picture puzzle screen. The list of works and their image links comes from a Firestore
 * collection, and the user's progress comes from shared preferences and the Preferences helper.
 * onCreate reads the chosen breed and starts the asynchronous query. Only a successful query
 * reaches updateUI, which builds the thumbnail strip with lock and tick overlays, loads the
 * current image and hands it to a PuzzleAdapter whose grid has difficulty columns. openedDogs,
 * completedDogs and currentDog are shared by every step. A win reported through response unlocks
 * the next image or the next breed, and unlocking a locked thumbnail can first go through an ad
 * dialog.
 */
package com.solrovik.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class Puzzle extends AdActivity implements PuzzleCallback {

    /**
     * Keys in the "userPref" shared preferences; the "CURRENT_BREED" literal put in Bundles below
     * is a separate extras key.
     */
    private static final String CURRENT_BREED = "current_breed";
    private static final String DIFFICULTY = "difficulty";
    /**
     * Maps each document ID of the collection to its "smallImages" list of image URLs; filled by
     * initializeFirebase before updateUI runs.
     */
    private HashMap<String, ArrayList<String>> links = new HashMap<>();
    private ArrayList<String> currentBreedLinks = new ArrayList<>();
    /**
     * Document IDs in query order; saveNextDog uses this order to pick the breed that follows the
     * current one.
     */
    private ArrayList<String> workNames = new ArrayList<>();
    /**
     * Indices into currentBreedLinks; the last element of openedDogs is the image the screen
     * starts on.
     */
    private ArrayList<Integer> openedDogs, completedDogs;
    /**
     * One frame per image, added to linearLayout in index order, so linearLayout.getChildAt(i) is
     * frameLayouts.get(i); child 0 is the thumbnail and child 1 the lock or tick overlay.
     */
    private ArrayList<FrameLayout> frameLayouts;
    private int currentDog, totalDogs;
    private GridView gridView;
    private String currentBreed;
    private ImageView puzzleImage, smallImages[];
    private LinearLayout linearLayout;
    private PuzzleAdapter adapter;
    private HorizontalScrollView scroll;
    private Preferences preferences;
    /**
     * bWidth and bHeight size the puzzle image in pixels, and sWidth and sHeight size the
     * thumbnail loads.
     */
    private int bWidth, bHeight, sWidth, sHeight;
    private SoundPool mSoundPool;
    private int mSoundId;
    private ImageButton buttonShowTip;
    private SharedPreferences sharedPreferences;
    /**
     * Grid column count, 3 to 7, set by loadDifficulty.
     */
    private int difficulty;

    /**
     * Uses the Admob interstitial when both flags allow it, the Appodeal method when only the
     * Appodeal flag does, and otherwise opens the gallery directly.
     */
    private View.OnClickListener startGalleryActivity() {
        return view -> {
            if (getShowAdmob() && getShowInterstitial()) {
                displayInterstitialAdmob();
            } else if (getShowAppodeal() && getShowInterstitial()) {
                displayInterstitialAppodeal();
            } else {
                startGallery();
            }
        };
    }

    /**
     * Sends the URL of the image on screen to Tip; an out-of-range currentDog throws inside the
     * try and is only logged.
     */
    private View.OnClickListener showTip() {
        return view -> {
            try {
                Bundle b = new Bundle();
                b.putString("CURRENT_DOG_URL", currentBreedLinks.get(currentDog));
                Intent i = new Intent(this, Tip.class);
                i.putExtras(b);
                overridePendingTransition(0, 0);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        // When offline only the error is shown, and none of the fields below are set.
        if (isConnected()) {
            linearLayout = findViewById(R.id.linearLayout);
            gridView = findViewById(R.id.puzzleContainer);
            scroll = findViewById(R.id.scroll);
            // The fanfare is loaded here so it has time to finish loading before a win plays it.
            mSoundPool = new SoundPool.Builder().setMaxStreams(10).build();
            mSoundId = mSoundPool.load(getApplicationContext(), R.raw.fanfare, 1);
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                setConsentValue(extras.getBoolean("CONSENT_VALUE"));
            }
            loadChosenBreed();
            initializeFirebase();
            ImageButton buttonGallery = findViewById(R.id.buttonGallery);
            buttonGallery.setOnClickListener(startGalleryActivity());
            buttonShowTip = findViewById(R.id.buttonShowTip);
            // The tip button does nothing until refreshTipButton arms it, which happens only after
            // an image has loaded and currentBreedLinks is filled.
            buttonShowTip.setOnClickListener(null);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        } else {
            showConnectionError();
        }
    }

    /**
     * The query is asynchronous and every screen field that depends on links is built in updateUI.
     * On failure the error is logged and the puzzle area stays empty.
     */
    private void initializeFirebase() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(getString(R.string.db_name)).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                    if (document.exists()) {
                        String dID = document.getId();
                        workNames.add(dID);
                        links.put(dID, (ArrayList<String>) document.get("smallImages"));
                        Log.d("DOC", "DocumentSnapshot data: " + document.getData());
                    } else {
                        Log.w("DOC", "No such document");
                    }
                }
                updateUI();
            } else {
                Log.w("AllDocuments", "Error getting documents: ", task.getException());
            }
        });
    }

    /**
     * The order matters. Preferences needs workNames, currentBreedLinks must be set before
     * totalDogs, and difficulty must be loaded before the board size is derived from it.
     */
    private void updateUI() {
        preferences = new Preferences(this, workNames);
        puzzleImage = new ImageView(getApplicationContext());
        currentBreedLinks = links.get(currentBreed);
        openedDogs = preferences.getOpenedDogs(currentBreed);
        completedDogs = preferences.getCompletedDogs(currentBreed);
        totalDogs = currentBreedLinks.size();
        // Starts on the last opened index, so openedDogs must not be empty here.
        currentDog = openedDogs.get(openedDogs.size() - 1);
        loadDifficulty();
        // The board shrinks by 2 dp per column, so difficulty 4 gives 352 dp, which is 704 px at
        // density 2.0.
        bWidth = dpToPx(360 - difficulty * 2, getApplicationContext());
        bHeight = dpToPx(360 - difficulty * 2, getApplicationContext());
        loadPuzzleImage();
        stuffLayout();
        getRemoteValues();
        // setCurrentDog reads the strip height and its child frames, so it is delayed 200 ms to
        // let a layout pass run on the frames just added.
        new Handler().postDelayed(() -> setCurrentDog(currentDog), 200);
        fetchPuzzleImages();
    }

    /**
     * Each thumbnail is a square as tall as the strip is at this moment, and the lock overlay
     * added in addImagesToScroll is half that size.
     */
    private void stuffLayout() {
        frameLayouts = new ArrayList<>();
        smallImages = new ImageView[totalDogs];
        sWidth = dpToPx(80, getApplicationContext());
        sHeight = dpToPx(80, getApplicationContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(linearLayout.getHeight(), linearLayout.getHeight());
        for (int i = 0; i < totalDogs; i++) {
            frameLayouts.add(new FrameLayout(getApplicationContext()));
            smallImages[i] = new ImageView(getApplicationContext());
            smallImages[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            smallImages[i].setAdjustViewBounds(true);
            smallImages[i].setLayoutParams(lp);
        }
        addImagesToScroll();
        loadSmallImages();
    }

    /**
     * Picks the overlay from progress. An opened and completed image gets a tick, an opened one
     * gets no overlay, and any other gets a lock and the unlock listener.
     */
    private void addImagesToScroll() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(linearLayout.getHeight() / 2, linearLayout.getHeight() / 2);
        lp.gravity = Gravity.CENTER;
        for (int i = 0; i < smallImages.length; i++) {
            frameLayouts.get(i).addView(smallImages[i]);
            ImageView lock = new ImageView(getApplicationContext());
            lock.setAdjustViewBounds(true);
            lock.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lock.setLayoutParams(lp);
            frameLayouts.get(i).addView(lock);
            // With no completed images the tick case cannot occur, so that branch only tells
            // opened images from locked ones.
            if (!completedDogs.isEmpty()) {
                if (!openedDogs.isEmpty() && openedDogs.contains(i)) {
                    if (completedDogs.contains(i)) {
                        lock.setImageResource(R.drawable.tick);
                        smallImages[i].setOnClickListener(openedImageClick(i));
                        // setOnClickListener makes a view clickable, so clickability has to be
                        // turned off after it; loadSmallImage turns it back on once the thumbnail
                        // has loaded.
                        smallImages[i].setClickable(false);
                    } else {
                        lock.setImageDrawable(null);
                        smallImages[i].setOnClickListener(openedImageClick(i));
                        smallImages[i].setClickable(false);
                    }
                } else {
                    lock.setImageResource(R.drawable.lock_100);
                    smallImages[i].setOnClickListener(closedImageClick(i));
                    smallImages[i].setClickable(false);
                }
            } else {
                if (openedDogs != null && openedDogs.contains(i)) {
                    lock.setImageDrawable(null);
                    smallImages[i].setOnClickListener(openedImageClick(i));
                    smallImages[i].setClickable(false);
                } else {
                    lock.setImageResource(R.drawable.lock_100);
                    smallImages[i].setOnClickListener(closedImageClick(i));
                    smallImages[i].setClickable(false);
                }
            }
            frameLayouts.get(i).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_black));
            // Frames are appended in index order, which keeps strip child positions equal to image
            // indices.
            linearLayout.addView(frameLayouts.get(i));
        }
    }

    public View.OnClickListener openedImageClick(int idx) {
        return v -> {
            try {
                setPuzzleImage(idx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * With an ad network and video enabled the unlock waits for the dialog. Otherwise the
     * thumbnail is redrawn unlocked, the index is saved as opened and the puzzle switches to it.
     * The tip button is re-armed in both cases.
     */
    public View.OnClickListener closedImageClick(int idx) {
        return v -> {
            if (getShowAppodeal() || getShowAdmob()) {
                if (getShowVideo()) {
                    loadDialog(idx);
                } else {
                    refreshScroll(idx);
                    preferences.saveOpenedDog(currentBreed, idx);
                    setPuzzleImage(idx);
                }
            } else {
                refreshScroll(idx);
                preferences.saveOpenedDog(currentBreed, idx);
                setPuzzleImage(idx);
            }
            refreshTipButton();
        };
    }

    /**
     * Yes plays a rewarded video from whichever network is enabled, or unlocks at once when
     * neither applies. No leaves the image locked.
     */
    private void loadDialog(int dog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.advertising);
        builder.setMessage(R.string.watch_ad);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            if (getShowAdmob() && getShowVideo()) {
                displayVideoAdmob(dog);
            } else if (getShowAppodeal() && getShowVideo()) {
                displayVideoAppodeal(dog);
            } else {
                preferences.saveOpenedDog(currentBreed, dog);
                setPuzzleImage(dog);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Loads the last opened image at board size. Returning true from onResourceReady stops Glide
     * from setting the target itself, so the drawable is set here and the grid is rebuilt with
     * difficulty columns, with this activity as the adapter's callback.
     */
    public void loadPuzzleImage() {
        int lastOpened = openedDogs.get(openedDogs.size() - 1);
        Glide.with(this).load(currentBreedLinks.get(lastOpened))
                .centerCrop().apply(new RequestOptions().override(bWidth, bHeight))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        refreshTipButton();
                        // Difficulty is read again here because openedDogs may have grown since
                        // updateUI ran.
                        loadDifficulty();
                        puzzleImage.setImageDrawable(resource);
                        adapter = new PuzzleAdapter(getApplicationContext(), puzzleImage, difficulty, Puzzle.this);
                        gridView.setAdapter(adapter);
                        gridView.setNumColumns(difficulty);
                        return true;
                    }
                }).into(puzzleImage);
    }

    /**
     * Warms Glide's cache with every image at the same size and crop that setPuzzleImage requests,
     * so switching puzzles can be served from cache.
     */
    public void fetchPuzzleImages() {
        for (int i = 0; i < totalDogs; i++) {
            Glide.with(getApplicationContext())
                    .load(currentBreedLinks.get(i))
                    .placeholder(R.drawable.placeholder)
                    .apply(new RequestOptions().override(bWidth, bHeight))
                    .centerCrop()
                    .preload();
        }
    }

    public void loadSmallImages() {
        for (int i = 0; i < totalDogs; i++) {
            loadSmallImage(currentBreedLinks.get(i), i);
        }
    }

    /**
     * Returning true keeps Glide from replacing the bitmap set here. Locked images are shown
     * desaturated, and the cast assumes the loaded drawable is a BitmapDrawable.
     */
    public void loadSmallImage(String link, int pos) {
        Glide.with(getApplicationContext()).load(link)
                .apply(new RequestOptions().override(sWidth, sHeight)).centerCrop()
                .placeholder(R.drawable.placeholder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (openedDogs != null && !openedDogs.contains(pos)) {
                    Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                    smallImages[pos].setImageBitmap(toBlackAndWhite(bmp));
                } else {
                    smallImages[pos].setImageDrawable(resource);
                }
                // Enables the click listener installed in addImagesToScroll only once the picture
                // is visible.
                smallImages[pos].setClickable(true);
                return true;
            }
        }).into(smallImages[pos]);
    }

    /**
     * The old frame's border is reset before setCurrentDog changes currentDog, because afterwards
     * the old index is lost. Difficulty is read first so the new adapter uses the current setting.
     */
    public void setPuzzleImage(int which) {
        loadDifficulty();
        frameLayouts.get(currentDog).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_black));
        setCurrentDog(which);
        refreshTipButton();
        Glide.with(getApplicationContext()).load(currentBreedLinks.get(which)).apply(new RequestOptions().override(bWidth, bHeight)).centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        puzzleImage.setImageDrawable(resource);
                        adapter = new PuzzleAdapter(getApplicationContext(), puzzleImage, difficulty, Puzzle.this);
                        gridView.setAdapter(adapter);
                        gridView.setNumColumns(difficulty);
                        // Re-applies the highlight once the image has arrived.
                        linearLayout.getChildAt(currentDog).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.border));
                        return true;
                    }
                }).into(puzzleImage);
    }

    /**
     * With nothing saved, currentBreed is the empty string, and links.get in updateUI is keyed by
     * this value.
     */
    private void loadChosenBreed() {
        sharedPreferences = getSharedPreferences("userPref", Context.MODE_PRIVATE);
        currentBreed = sharedPreferences.getString(CURRENT_BREED, "");
        loadBreedLocale(currentBreed);
    }

    /**
     * Saves the index as opened, scrolls the strip and highlights the frame. For a 200 px strip at
     * density 2 and which = 3: margin = dpToPx(6) = 12, and move = 12 + 600 - 100 = 512.
     */
    public void setCurrentDog(int which) {
        currentDog = which;
        preferences.saveOpenedDog(currentBreed, currentDog);
        int margin = dpToPx(which * 2, getApplicationContext());
        int move = margin + linearLayout.getHeight() * which - linearLayout.getHeight() / 2;
        scroll.smoothScrollTo(move, 0);
        linearLayout.getChildAt(which).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.border));
        // The toast counts from 1, so index 0 of 10 shows as 1 of 10.
        Toast.makeText(this,
                String.format(getString(R.string.level), (which + 1), totalDogs),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the tip action and icon, replacing the "next" action that saveNextDog may have
     * installed.
     */
    public void refreshTipButton() {
        buttonShowTip.setOnClickListener(showTip());
        buttonShowTip.setImageResource(R.drawable.taketip);
    }

    /**
     * Unhighlights the current frame and ticks it if completed. A target that is not completed
     * gets its thumbnail reloaded in colour, its lock cleared and its listener switched to the
     * open action; a completed target is left as is.
     */
    public void refreshScroll(int dog) {
        frameLayouts.get(currentDog).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.border_black));
        if (completedDogs.contains(currentDog)) {
            ((ImageView) frameLayouts.get(currentDog).getChildAt(1)).setImageResource(R.drawable.tick);
        }
        if (!completedDogs.contains(dog)) {
            Glide.with(getApplicationContext()).load(currentBreedLinks.get(dog)).apply(new RequestOptions().override(sWidth, sHeight)).centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Child 0 is smallImages[dog] itself, so both setImageDrawable calls
                            // hit the same view.
                            ImageView thumbnail = (ImageView) frameLayouts.get(dog).getChildAt(0);
                            ImageView lock = (ImageView) frameLayouts.get(dog).getChildAt(1);
                            smallImages[dog].setImageDrawable(resource);
                            thumbnail.setImageDrawable(resource);
                            lock.setImageDrawable(null);
                            // the thumbnail now opens its puzzle instead of asking to unlock it
                            frameLayouts.get(dog).getChildAt(0).setOnClickListener(openedImageClick(dog));
                            return true;
                        }
                    }).into(smallImages[dog]);
        }
    }

    /**
     * In auto mode the column count follows how many images are opened. 1–2 give 3, 3–4 give 4,
     * 5–6 give 5, 7–8 give 6 and 9 or more give 7, so 5 opened gives 5 columns. An unknown saved
     * value falls back to 3.
     */
    private void loadDifficulty() {
        sharedPreferences = getSharedPreferences("userPref", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(DIFFICULTY, "auto");
        switch (value) {
            case "auto":
                difficulty = 3;
                if (openedDogs.size() > 2 && openedDogs.size() < 5) {
                    difficulty = 4;
                } else if (openedDogs.size() > 4 && openedDogs.size() < 7) {
                    difficulty = 5;
                } else if (openedDogs.size() > 6 && openedDogs.size() < 9) {
                    difficulty = 6;
                } else if (openedDogs.size() > 8) {
                    difficulty = 7;
                }
                break;
            case "easy":
                difficulty = 3;
                break;
            case "normal":
                difficulty = 4;
                break;
            case "hard":
                difficulty = 5;
                break;
            case "veryhard":
                difficulty = 6;
                break;
            case "expert":
                difficulty = 7;
                break;
            default:
                difficulty = 3;
                break;
        }
    }

    public int getDifficulty() {
        return difficulty;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_puzzle, menu);
        return true;
    }

    /**
     * Back starts MainActivity explicitly and finishes, rather than returning to whatever was
     * below in the stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button only finishes, unlike the back key.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Each difficulty item saves its value, reloads it and rebuilds the current puzzle with
        // the new column count. bWidth and bHeight are not recomputed here, so the board keeps the
        // size set in updateUI.
        switch (id) {
            case R.id.action_auto:
                saveDifficulty("auto");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_easy:
                saveDifficulty("easy");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_normal:
                saveDifficulty("normal");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_hard:
                saveDifficulty("hard");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_veryhard:
                saveDifficulty("veryhard");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_expert:
                saveDifficulty("expert");
                loadDifficulty();
                setPuzzleImage(currentDog);
                break;
            case R.id.action_rate:
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every item, including Rate.
        item.setChecked(true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // mSoundPool is null when onCreate took the offline path.
        if (mSoundPool != null)
            mSoundPool.release();
        super.onDestroy();
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * loadDifficulty calls that follow already see the new value.
     */
    private void saveDifficulty(String value) {
        sharedPreferences = getSharedPreferences("userPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString(DIFFICULTY, value);
        preferencesEditor.apply();
    }

    private void startGallery() {
        try {
            Bundle b = new Bundle();
            b.putInt("CURRENT_DOG", currentDog);
            b.putString("CURRENT_BREED", currentBreed);
            Intent i = new Intent(this, Gallery.class);
            i.putExtras(b);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates toward zero, so 80 dp at density 2.625 gives 210 px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * A saturation of 0 turns every pixel into grey. The RGB_565 output has no alpha channel.
     */
    private static Bitmap toBlackAndWhite(Bitmap bm) {
        Bitmap bmOut = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bm, 0, 0, paint);
        return bmOut;
    }

    /**
     * Starts c as the root of a fresh task, then ends the process.
     */
    public static void restartApp(Context context, Class c) {
        Intent intent = new Intent(context, c);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Called by PuzzleAdapter; a false result is ignored.
     */
    @Override
    public void response(boolean win) {
        if (win) {
            win();
        }
    }

    /**
     * Spins each grid child, removes its touch listener so tiles stop reacting, plays the fanfare,
     * makes a tap on the grid open the gallery, then records progress.
     */
    private void win() {
        for (int i = 0; i < gridView.getCount(); i++) {
            ImageView v = (ImageView) gridView.getChildAt(i);
            winAnimation(v);
            v.setOnTouchListener(null);
            v.setAdjustViewBounds(true);
            v.setPadding(0, 0, 0, 0);
        }
        //and here we play win sound
        playWinSound();
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            try {
                Bundle b = new Bundle();
                b.putInt("CURRENT_DOG", currentDog);
                b.putString("CURRENT_BREED", currentBreed);
                Intent i = new Intent(this, Gallery.class);
                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        saveNextDog();
    }

    /**
     * Saves the current image as completed, then picks what comes next. When completedDogs.size()
     * equals totalDogs and another breed follows in workNames, that breed's first image is
     * unlocked and the tip button becomes "next". Otherwise, when the following image exists and
     * is not completed, it is unlocked the same way. If neither applies, the current image is
     * saved again and its thumbnail refreshed.
     */
    private void saveNextDog() {
        preferences.saveCompletedDog(currentBreed, currentDog);
        int idx = workNames.indexOf(currentBreed);
        if (totalDogs == completedDogs.size()) {
            //handle last dog of breed
            if (idx + 1 < workNames.size()) {
                //go to next breed
                String breed = workNames.get(idx + 1);
                refreshScroll(currentDog);
                preferences.saveOpenedBreed(breed);
                preferences.saveOpenedDog(breed, 0);
                buttonShowTip.setImageResource(R.drawable.next);
                // Switches the saved breed, resets difficulty to auto, and recreates the activity
                // so onCreate reads the new breed.
                buttonShowTip.setOnClickListener(v -> {
                    try {
                        // sharedPreferences already points at "userPref", set by loadChosenBreed
                        // and loadDifficulty.
                        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                        preferencesEditor.putString(CURRENT_BREED, breed);
                        preferencesEditor.putString(DIFFICULTY, "auto");
                        loadBreedLocale(breed);
                        preferencesEditor.apply();
                        recreate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                return;
            }
        }
        if (currentDog + 1 < totalDogs && !completedDogs.contains(currentDog + 1)) {
            //handle next dog of current breed
            refreshScroll(currentDog + 1);
            preferences.saveOpenedDog(currentBreed, currentDog + 1);
            buttonShowTip.setImageResource(R.drawable.next);
            buttonShowTip.setOnClickListener(v -> {
                try {
                    setPuzzleImage(currentDog + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return;
        }
        preferences.saveOpenedDog(currentBreed, currentDog);
        refreshScroll(currentDog);
    }

    /**
     * Looks up the breed's name for the device language. With several matches the last one sets
     * the title, and with none the title is unchanged.
     */
    private void loadBreedLocale(String b) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(getString(R.string.db_name) + "/" + b + "/names")
                .whereEqualTo("locale", Locale.getDefault().getLanguage())
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                    setTitle((String) document.getData().get("name"));
                    Log.d("LocaleTitle", document.getId() + " => " + document.getData());
                }
            } else {
                Log.w("LocaleTitle", "Error getting locale title: ", task.getException());
            }
        });
    }

    /**
     * One full turn over 1000 ms.
     */
    private void winAnimation(ImageView image) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(image, "rotation", 0, 360f);
        rotate.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotate);
        animatorSet.start();
    }

    /**
     * SoundPool.play returns 0 without sound when the sample has not finished loading.
     */
    private void playWinSound() {
        new Thread(() -> {
            try {
                mSoundPool.play(mSoundId, 1, 1, 1, 0, 1f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * The listener is set before showing, so closing the ad opens the gallery; if no ad is loaded
     * the gallery opens at once.
     */
    private void displayInterstitialAdmob() {
        getInterstitialAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startGallery();
            }
        });
        if (getInterstitialAd().isLoaded()) {
            getInterstitialAd().show();
        } else {
            startGallery();
        }
    }

    public void displayInterstitialAppodeal() {

    }

    /**
     * A reward unlocks the image, and a close or a load failure reloads a video for next time.
     * Without a loaded video, a loaded interstitial is shown and the image is unlocked at once,
     * and with neither the image is unlocked without an ad.
     */
    public void displayVideoAdmob(final int dog) {
        if (getShowVideo()) {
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
                    // Closing without earning the reward reloads the video but leaves the image
                    // locked.
                    loadVideoAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    loadVideoAd();
                    refreshScroll(dog);
                    preferences.saveOpenedDog(currentBreed, dog);
                    setPuzzleImage(dog);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    loadVideoAd();
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
            if (getVideoAd().isLoaded()) {
                getVideoAd().show();
            } else if (getShowInterstitial() && getInterstitialAd().isLoaded()) {
                getInterstitialAd().show();
                refreshScroll(dog);
                preferences.saveOpenedDog(currentBreed, dog);
                setPuzzleImage(dog);
                loadVideoAd();
            } else {
                refreshScroll(dog);
                preferences.saveOpenedDog(currentBreed, dog);
                setPuzzleImage(dog);
            }
        } else {
            refreshScroll(dog);
            preferences.saveOpenedDog(currentBreed, dog);
            setPuzzleImage(dog);
        }
    }

    public void displayVideoAppodeal(int dog) {

    }
}
