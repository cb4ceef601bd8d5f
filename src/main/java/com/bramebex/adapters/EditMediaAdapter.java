/*
 * Shows a list of media attachments (images, videos, audio and other files) as a grid of tiles,
 * each with a title, a thumbnail or type icon, a download toggle and a delete button. The adapter
 * reads and changes the list given to its constructor, so removals and download toggles are seen
 * by whoever holds that list. Binding picks the thumbnail source by media type and wires every
 * control per row. Tapping a tile opens images in the in-app viewer and other media through an
 * external viewer or FileUtils.
 */
package com.bramebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for displaying media items (images, videos, audio, files) in a RecyclerView.
 * Supports displaying thumbnails, file names, download status, and removal functionality.
 */
public class EditMediaAdapter extends RecyclerView.Adapter<EditMediaAdapter.ViewHolder> {
    /**
     * Raw list whose elements are cast to LogMedia when bound; the constructor keeps the caller's
     * reference, so removeItem changes the caller's list too.
     */
    private ArrayList items;

    /**
     * Constructor for EditMediaAdapter
     * @param items ArrayList of LogMedia objects to display
     */
    public EditMediaAdapter(ArrayList items) {
        this.items = items;
    }

    /**
     * Toggles the download flag for a media item
     * @param inFileName The LogMedia item to toggle download for
     * @param holder The ViewHolder containing the view to update
     * @param v View that triggered this action
     */
    private static void toggleDownload(LogMedia inFileName, ViewHolder holder, View v) {
        // Any value other than 1 becomes 1, so 0 turns into 1 and 1 turns into 0; the flag lives
        // on the LogMedia object and is not reset by rebinding.
        inFileName.is_download = (inFileName.is_download == 1 ? 0 : 1);
        // Redraws only the right-hand icon so the toggle shows at once without a full rebind, for
        // example flag 1 shows ic_on.
        holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0,0, (inFileName.is_download == 1 ? R.drawable.ic_on:R.drawable.ic_off),0);
    }

    /**
     * Removes an item from the list at the specified position
     * @param i Position of the item to remove
     * @param v View that triggered this action
     */
    private void removeItem(int i, View v) {
        // Removes by the position captured when the row was bound, then refreshes every row so
        // that positions captured by later bindings match the shortened list.
        items.remove(i);
        notifyDataSetChanged();
    }
    /**
     * Binds data to the ViewHolder at the specified position
     * Sets up media display, icons, click listeners, and visibility based on media type
     * @param holder The ViewHolder to bind data to
     * @param position Position in the list
     */
    @Override
    public void onBindViewHolder(@NonNull EditMediaAdapter.ViewHolder holder, int position) {
        final LogMedia inFileName = (LogMedia) items.get(position);
        Context context = holder.thumbView.getContext();
        int mediaType = inFileName.getMediaType();
        // The title is hidden when the name is empty or is the literal text "null" in any letter
        // case, so a name of "NULL" also hides it.
        if (!TextUtils.isEmpty(inFileName.name) && !inFileName.name.equalsIgnoreCase("null")) {
            holder.titleView.setText(inFileName.name);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // Recycled holders keep the previous row's play icon and padding, so both are reset here
        // before the media-type branches set their own.
        holder.playIcon.setVisibility(View.GONE);
        holder.thumbView.setPadding(0,0,0,0);
        // Type 1 is handled as an image: the thumbnail URL is used first, then the path, and with
        // neither the image is cleared so a recycled picture does not stay visible.
        if (mediaType == 1) {
            holder.thumbView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_divider));
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(inFileName.getThumb())) {
                // Loads through the application context, centre-cropped and sized to a square of
                // the view's current height.
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(inFileName.getThumb())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            } else if (!TextUtils.isEmpty(inFileName.getPath())) {
                // A path beginning with "https:" is passed to Glide as a URL string; any other
                // path is loaded as a local File.
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(inFileName.getPath().startsWith("https:") ? inFileName.getPath() : new File(inFileName.getPath()))
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            } else {
                holder.thumbView.setImageDrawable(null);
            }
        }
        else if (mediaType == 3) {
            // Type 3 shows the play icon over the frame and uses the same thumbnail-then-path
            // choice as images.
            holder.playIcon.setVisibility(View.VISIBLE);
            context.getResources().getDimensionPixelSize(R.dimen.size_1);
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(!TextUtils.isEmpty(inFileName.getThumb())) {
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(inFileName.getThumb())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            }
            else if(!TextUtils.isEmpty(inFileName.getPath())){
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(inFileName.getPath().startsWith("https:") ? inFileName.getPath() : new File(inFileName.getPath()))
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(holder.thumbView.getHeight()))
                        .into(holder.thumbView);
            }
        } else if (mediaType == 2) {
            // Type 2 shows a fixed audio icon with padding, the vertical padding being 1.2 times
            // the horizontal and truncated to an int, for example 35 px gives 42 px.
            holder.thumbView.setImageResource(R.drawable.ic_audio);
            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = (int) context.getResources().getDimensionPixelSize(R.dimen.size_35);
            int padding2 = (int) (padding * 1.2);
            holder.thumbView.setPadding(padding,padding2,padding,padding2);
        } else {
            // Any other media type, including 0 or unknown values, gets the generic file icon with
            // larger padding, for example 45 px horizontal gives 54 px vertical.
            holder.thumbView.setImageResource(R.drawable.file_download_icon);
            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = (int) context.getResources().getDimensionPixelSize(R.dimen.size_45);
            int padding2 = (int) (padding * 1.2);
            holder.thumbView.setPadding(padding,padding2,padding,padding2);
        }
        // Sets the toggle icon from the stored flag on every bind, because a recycled holder would
        // otherwise show the previous row's state.
        holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0,0, (inFileName.is_download == 1 ? R.drawable.ic_on :R.drawable.ic_off),0);
        holder.downloadView.setOnClickListener(v->toggleDownload(inFileName, holder, v));
        // The lambda captures this bind's position, which is the index removeItem will delete.
        holder.deleteView.setOnClickListener(v->removeItem(position, v));

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Images open the in-app viewer with a one-item gallery: a list holding one
                    // map with the path, is_download fixed at "0" and the media type, shown from
                    // position 0 with sharing turned off.
                    if(inFileName.mediaType == 1){
                        ArrayList images = new ArrayList();
                        HashMap<String, String> hashMap = new HashMap();
                        hashMap.put("image_name", inFileName.getPath());
                        hashMap.put("is_download", "0");
                        hashMap.put("media_type", inFileName.getMediaType()+"");
                        images.add(hashMap);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("gallery", images);
                        v.getContext().startActivity(new Intent(context, ShowImages.class)
                                .putExtra("position", 0)
                                .putExtra("allow_sharing", false)
                                .putExtras(bundle));
                    }
                    else{
                        // Paths starting with "http" are handed to whatever app handles
                        // ACTION_VIEW for that URI; local paths go to FileUtils along with the
                        // mime type, the media type and the download flag as a boolean.
                        if(inFileName.path.startsWith("http")){
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inFileName.path)));
                        }
                        else{
                            FileUtils.openFile(v.getContext(), new File(inFileName.path), inFileName.mimeType, inFileName.mediaType, inFileName.is_download == 1);
                        }
                    }
                }catch (Exception e){
                    // Failures such as a missing activity for the intent or a null path are
                    // printed and the tap is ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    @Override
    public EditMediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgallery_item_row, parent, false);
        return new EditMediaAdapter.ViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ViewHolder class for managing views of each media item in the RecyclerView
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rowView;
        protected EduTextView titleView;
        protected ImageView thumbView;
        protected ImageView playIcon;
        protected EduTextView downloadView;
        protected ImageView deleteView;

        /**
         * Constructor for ViewHolder - initializes all views from layout
         * Configures visibility and sizing for different media item components
         * @param itemView The root view of the item layout
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            titleView = (EduTextView) itemView.findViewById(R.id.title);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            playIcon = (ImageView) itemView.findViewById(R.id.ivPlay);
            downloadView = itemView.findViewById(R.id.tvDownload);
            deleteView = itemView.findViewById(R.id.ivDelete);

            // The thumbnail height is half of what is left of the screen width after three size_10
            // margins; for example a 1080 px width with a 10 px margin unit gives (1080 - 30) / 2
            // = 525 px.
            Resources resources = itemView.getContext().getResources();
            int margin = resources.getDimensionPixelSize(R.dimen.size_10) * 3;
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            int thumbSize = (screenWidth - margin) / 2;
            thumbView.getLayoutParams().height = thumbSize;
            // The download toggle and the delete button are always shown in this adapter, and the
            // delete button gets an orange circle background.
            downloadView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            ImageUtils.setTintedBackground(deleteView, R.drawable.circle, R.color.orange);
        }
    }
}
