package com.solrovik.app;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Puzzle adapter
 */
public class PuzzleAdapter extends BaseAdapter {

    /**
     * Context of the app
     */
    private Context context;

    /**
     * Callback to report of result to activity
     */
    private PuzzleCallback callback;

    /**
     * Big image to be splitted
     * */
    private ImageView puzzleImage;

    /**
     * Dimension of cols & rows in the puzzle grid view
     * So;
     * if dimension eqal 2, then puzzle will be;
     *
     *  1 | 2
     *  3 | 4
     *
     * */
    private int dimension;

    /**
     * Width of the single piece
     * */
    private int pieceWidth;

    /**
     * Height of the single piece
     * */
    private int pieceHeight;

    /**
     * A simple integer array to hold the positionst of the pieces
     * */
    private int[] currentPos;

    /**
     * List of image pieces
     * */
    private ArrayList<Bitmap> bitmapPieces;

    /**
     * Constructor of the class
     * @param c Context
     * @param puzzleImage Big image to be divided to splitted
     * @param dimension Int value
     * */
    public PuzzleAdapter(Context c, ImageView puzzleImage, int dimension, PuzzleCallback callback) {
        this.context = c;
        this.callback = callback;
        this.puzzleImage = puzzleImage;
        this.dimension = dimension;
        // Each side is divided by dimension: a 600px wide view with dimension 4 gives 150px pieces.
        pieceWidth = puzzleImage.getWidth() / this.dimension;
        pieceHeight = puzzleImage.getHeight() / this.dimension;
        // currentPos starts as the identity; the puzzle counts as solved whenever it returns to
        // this state.
        currentPos = new int[this.dimension * this.dimension];

        for(int i = 0; i < currentPos.length; i++) {
            currentPos[i] = i;
        }

        bitmapPieces = new ArrayList<>(this.dimension);

        // Pieces must exist before shuffling, since the shuffle walks bitmapPieces and permutes it
        // together with currentPos.
        divideImage();
        shuffleFragments();
    }

    /**
     * Set a new image to the grid
     * */
    public void setImage(Drawable drawable) {
        this.puzzleImage.setImageDrawable(drawable);

        // Same reset as the constructor; notifyDataSetChanged below then redraws every cell with
        // the new pieces.
        currentPos = new int[this.dimension * this.dimension];

        for (int i = 0; i < currentPos.length; i++) {
            currentPos[i] = i;
        }

        bitmapPieces = new ArrayList<>(this.dimension);

        divideImage();
        shuffleFragments();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // Recycled views keep their old bitmap, tag and listeners, so all of them are set again on
        // every call.
        if(convertView == null){
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(pieceWidth - 1, pieceHeight - 1));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(1, 1, 1, 1);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageBitmap(bitmapPieces.get(position));
        imageView.setOnTouchListener(onTouch);
        imageView.setOnDragListener(onDrag);
        // The drop handler reads this tag to choose which currentPos and bitmapPieces entries to swap.
        imageView.setTag(position);

        return imageView;
    }

    /**
     * Drag handlers
     * */
    private View.OnTouchListener onTouch = (v, event) -> {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The clip stays empty; the dragged view itself travels as local state and is read
                // back on ACTION_DROP.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                // startDragAndDrop exists from API 24; older versions only have startDrag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(data, shadowBuilder, v, 0);
                } else {
                    v.startDrag(data, shadowBuilder, v, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }

        // Returning false leaves the touch unconsumed.
        return false;
    };

    /**
     * On drag listener for interface of pieces
     * */
    private View.OnDragListener onDrag = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()){
                case DragEvent.ACTION_DROP:
                    ImageView imageView1 = (ImageView) v;
                    ImageView imageView2 = (ImageView) event.getLocalState();

                    if(imageView1 != null && imageView2 != null){
                        int tag1 = (int) imageView1.getTag();
                        int tag2 = (int) imageView2.getTag();

                        int tempPos;

                        Drawable temp1 = imageView1.getDrawable();
                        Drawable temp2 = imageView2.getDrawable();

                        // Only the drawables change places; each view keeps its own tag.
                        imageView2.setImageDrawable(temp1);
                        imageView1.setImageDrawable(temp2);

                        tempPos = currentPos[tag2];
                        currentPos[tag2] = currentPos[tag1];
                        currentPos[tag1] = tempPos;
                        Collections.swap(bitmapPieces, tag1, tag2);

                        // Solved when every entry equals its index again; the callback is only
                        // ever called with true.
                        boolean checkOrder = true;
                        for(int i = 0; i < currentPos.length; i++) {
                            if (currentPos[i] != i) {
                                checkOrder = false;
                                break;
                            }
                        }

                        if (checkOrder)
                            callback.response(true);

                        return true;
                    } else {
                        return false;
                    }

                default:
                    break;
            }

            // Other events, notably ACTION_DRAG_STARTED, must return true or this view never
            // receives the later drop.
            return true;
        }
    };

    /**
     * Splits the chosen image to the fragments(pieces)
     * */
    private void divideImage() {
        // Throws ClassCastException unless the image view holds a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) puzzleImage.getDrawable()).getBitmap();

        // Integer division drops the remainder: a 1001px tall bitmap with dimension 2 gives 500px
        // rows, so the last pixel row is never used.
        int dividedHeight = bitmap.getHeight() / dimension;
        int dividedWidth = bitmap.getWidth() / dimension;

        // Row-major order: row i, column j lands at index i * dimension + j, so row 1, column 2 of
        // a 3x3 grid is index 5.
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                // XOffset is the X position of where the new bitmap is to start
                // Yoffset is the Y position of where the new bitmap is to start
                bitmapPieces.add(Bitmap.createBitmap(bitmap, dividedWidth * j, dividedHeight * i, dividedWidth, dividedHeight));
            }
        }
    }

    private void shuffleFragments() {
        Random rnd = new Random();

        for (int i = bitmapPieces.size() - 1; i > 0; i--) {
            // nextInt(i) excludes i, so each slot swaps with a strictly earlier one; this gives a
            // single cycle, so with two or more pieces none stays in place and the puzzle never
            // starts solved.
            int randomPosition = rnd.nextInt(i);
            // currentPos and bitmapPieces are swapped in step, so currentPos[k] keeps naming the
            // original index of the piece now at k.
            int temp = currentPos[randomPosition];
            currentPos[randomPosition] = currentPos[i];
            currentPos[i] = temp;

            Bitmap bm = bitmapPieces.get(randomPosition);
            bitmapPieces.set(randomPosition, bitmapPieces.get(i));
            bitmapPieces.set(i, bm);
        }
    }

    @Override
    public int getCount() { return bitmapPieces.size(); }

    @Override
    public Object getItem(int position) { return bitmapPieces.get(position);}

    @Override
    public long getItemId(int position) { return bitmapPieces.get(position).hashCode(); }
}
