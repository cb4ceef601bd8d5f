/*
 * Shows gallery entries in a RecyclerView. Each entry is a string map read from the GalleryView's
 * list. A row shows the title, a zero-padded photo count, and an image that Glide loads with the
 * "thumb" URL as a quick preview; when there is no image name, a fixed placeholder is shown
 * instead. Tapping a row hands the same map back to openEventGallery. The ViewHolder fixes the
 * thumbnail height once, and every Glide request later sizes itself to that height.
 */
package com.bramebex.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.gallery.impli.GalleryView;

import java.util.HashMap;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private GalleryView galleryView;

    public GalleryAdapter(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int positionInt) {
        if (galleryView == null) return;

        // Unchecked cast: each list element must be a String-to-String map. This method reads the
        // keys title, photo_count, image_name and thumb.
        final HashMap<String, String> topic = (HashMap<String, String>) galleryView.getGalleryList().get(positionInt);
        holder.titleView.setText(topic.get("title"));

        // parseInt throws NumberFormatException if photo_count is missing or not numeric. Values
        // of 9 or less get a leading zero, so 7 shows "07" and 12 shows "12".
        int count = Integer.parseInt(topic.get("photo_count"));
        holder.countView.setText((count > 9 ? "" : "0") + count);

        if (!TextUtils.isEmpty(topic.get("image_name"))) {
            // override takes the view's current height, which gives a square target the size of
            // the fixed thumbnail height. The fallback and error drawables both show no_preview,
            // so a null or failing load still leaves a placeholder.
            Glide.with(holder.thumbView.getContext().getApplicationContext()).load(topic.get("image_name"))
                    .apply(new RequestOptions().centerCrop()
                            .fallback(R.drawable.no_preview).error(R.drawable.no_preview)
                            .override(holder.thumbView.getHeight()))
                    .thumbnail(
                            Glide.with(holder.thumbView.getContext().getApplicationContext()).load(topic.get("thumb"))
                                    .apply(new RequestOptions().centerCrop().override(holder.thumbView.getHeight()))
                    )
                    .into(holder.thumbView);
        } else {
            // Setting the placeholder directly also replaces any image left over from a recycled
            // holder.
            holder.thumbView.setImageResource(R.drawable.no_preview);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are blocked for 100 ms so that a quick double tap cannot call
                // openEventGallery twice.
                v.setClickable(false);
                galleryView.openEventGallery(topic);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 100);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_gallery_item_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return galleryView == null ? 0 : galleryView.getGalleryList().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView titleView;
        protected EduTextView countView;
        protected ImageView thumbView;
        protected ImageView playView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            countView = rootView.findViewById(R.id.count);
            thumbView = rootView.findViewById(R.id.thumb);
            playView = rootView.findViewById(R.id.ivPlay);

            Resources r = rootView.getContext().getResources();
            // The margin is counted twice, once for each side. For example, a 1080 px wide screen
            // with size_10 at 30 px gives (1080 - 60) / 2 = 510 px.
            int measuredWidth = r.getDimensionPixelSize(R.dimen.size_10) * 2;
            measuredWidth = (r.getDisplayMetrics().widthPixels - measuredWidth) / 2;

            // The thumbnail height becomes that value, and the override in onBindViewHolder then
            // reads it back through getHeight.
            thumbView.getLayoutParams().height = measuredWidth;
        }
    }

}
