/*
 * Binds the list of BreedCards to rows in the breed list. Each row shows the breed name in a
 * custom font and a picture loaded by Glide at screen width and 200dp height. A locked card shows
 * a grayscale picture and a lock icon; an unlocked one shows the colour picture and its dog count.
 * Taps on a row's picture go through the ViewHolder to the listener registered with
 * setOnImageClickListener, along with the row's adapter position.
 */
package com.solrovik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    /**
     * Static, so one listener is shared by every MainAdapter and the last one registered wins. It
     * must be set before the first tap.
     */
    private static OnImageClickListener listener;

    /**
     * width is the screen width in pixels, height is 200dp in pixels, and textSP is 35sp in
     * pixels, used as the rough width of one character of the name.
     */
    private int width;
    private int height;
    private int textSP;

    private Context context;
    private Typeface typeface;

    private LayoutInflater inflater;
    private ArrayList<BreedCard> breedCards;

    public void setOnImageClickListener(OnImageClickListener listener) {
        MainAdapter.listener = listener;
    }

    public MainAdapter(Context context, ArrayList<BreedCard> breedCards) {
        this.breedCards = breedCards;
        this.context = context;
        inflater = LayoutInflater.from(context);
        typeface = ResourcesCompat.getFont(context, R.font.tangak);
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = dpToPx(200, context);
        textSP = spToPx(35, context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BreedCard card = breedCards.get(position);
        String nameBreed = card.getName() != null ? card.getName() : "";
        holder.breedNameView.setText(nameBreed);
        // A name shrinks to 30sp when its character count times textSP exceeds the screen width.
        // At a scaled density of 3, textSP is 105px, so an 11-character name needs 1155px and
        // shrinks on a 1080px-wide screen.
        if (nameBreed.length() * textSP > width)
            holder.breedNameView.setTextSize(30);
        else
            holder.breedNameView.setTextSize(35);
        // Both branches set the image, the count and the visibility of both views, because
        // recycled holders keep the state of the card bound before.
        if (card.isLock()) {
            loadClosedImage(card.getLink(), holder.imageView);
            holder.countView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            loadOpenedImage(card.getLink(), holder.imageView);
            holder.countView.setText(card.getDogsInfo());
            holder.countView.setVisibility(View.VISIBLE);
            holder.lockView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return breedCards.size();
    }

    private static int dpToPx(int dp, Context context) {
        // Truncates: 200dp at density 2.75 gives 550px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private void loadOpenedImage(String link, ImageView imageView) {
        Glide.with(context)
                .load(link)
                .apply(new RequestOptions().override(width, height))
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(imageView);
    }

    /**
     * The listener takes the ready drawable, turns it grayscale and sets it on the view itself.
     * Returning true stops Glide from also setting the colour version; returning false on failure
     * leaves the failure to Glide's normal handling.
     */
    private void loadClosedImage(String link, final ImageView imageView) {
        Glide.with(context)
                .load(link)
                .apply(new RequestOptions().override(width, height))
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bm = ((BitmapDrawable) resource).getBitmap();
                        imageView.setImageBitmap(toBlackAndWhite(bm));
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Draws the source onto a new RGB_565 bitmap through a color matrix with saturation 0. RGB_565
     * has no alpha channel, so transparency in the source is not kept.
     */
    private static Bitmap toBlackAndWhite(Bitmap sampleBitmap) {
        int width, height;
        height = sampleBitmap.getHeight();
        width = sampleBitmap.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(sampleBitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    /**
     * Views are looked up and the font is applied once per holder, not on every bind; only the
     * picture view reacts to taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final FrameLayout frameLayout;
        final ImageView lockView;
        final ImageView imageView;
        final TextView breedNameView;
        final TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frameMain);
            lockView = itemView.findViewById(R.id.lockImage);
            imageView = itemView.findViewById(R.id.breedImage);
            breedNameView = itemView.findViewById(R.id.breedName);
            countView = itemView.findViewById(R.id.countText);
            breedNameView.setTypeface(typeface);
            countView.setTypeface(typeface);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position at the time of the tap, not the one at bind time, so it follows later
            // insertions and removals.
            int position = getAdapterPosition();
            listener.onImageClick(view, position);
        }
    }
}
