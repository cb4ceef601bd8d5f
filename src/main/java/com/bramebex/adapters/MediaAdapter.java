/*
 * Shows a DetailView's media as tiles and routes each tap to an opener chosen by mediaType.
 * onBindViewHolder picks the tile look: type 1 loads an image with a thumbnail, type 3 draws a
 * play badge over its thumb or path, type 2 shows an audio icon and any other type a file icon. On
 * a tap, type 1 opens the DetailView gallery, types 2 and 3 go to FileUtils.openMedia, and a type
 * 4 item with a pdf extension goes to FileUtils.openUrl. Everything else, and the download badge
 * too, goes through the activity's read/write permission check before FileUtils.downloadAndOpen.
 * The media list lives in the DetailView and is read on every call.
 */
package com.bramebex.adapters;

import android.content.Context;
import android.content.res.Resources;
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
import com.bramebex.activities.activity_details.DetailView;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    DetailView detailView;

    public MediaAdapter(DetailView detailView) {
        this.detailView = detailView;
    }

    /**
     * A static bridge that lets the anonymous click listener in onBindViewHolder reach this
     * adapter's private showMedia.
     */
    static void showMediaFromAdapter(MediaAdapter adapter, View view, LogMedia logMedia) {
        adapter.showMedia(view, logMedia);
    }

    private void showMedia(View view, LogMedia logMedia) {
        // An is_download of 1 becomes true for downloadAndOpen, and any other value becomes false.
        FileUtils.downloadAndOpen(view.getContext(), view, logMedia.getPath(), logMedia.getMimeType(), logMedia.getMediaType(), logMedia.is_download == 1);
    }

    /**
     * Runs when a permission request was not already satisfied. A refusal leaves the tap with no
     * effect.
     */
    private void showMediaIfGranted(View view, LogMedia logMedia, boolean granted) {
        if (!granted) {
            return;
        }
        showMedia(view, logMedia);
    }

    private void checkPermissionThenShow(LogMedia logMedia, View view) {
        // Shows right away when permissions are already held, otherwise after the user grants them
        if (detailView.getActivity().checkReadWritePermissions(granted -> showMediaIfGranted(view, logMedia, granted))) {
            showMedia(view, logMedia);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (detailView == null) {
            return;
        }
        // The raw list entry is cast to LogMedia. It is captured final so the listeners below act
        // on this item.
        final LogMedia mediaItem = (LogMedia) detailView.getMedias().get(position);

        Context ctx = holder.thumbView.getContext();
        int mediaType = mediaItem.getMediaType();
        if (TextUtils.isEmpty(mediaItem.name) || mediaItem.name.equalsIgnoreCase("null")) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(mediaItem.name);
            holder.titleView.setVisibility(View.VISIBLE);
        }
        // Holders are recycled, so the play badge, padding and any pending Glide request from the
        // previous item are cleared before the new media is drawn. Without the clear, an earlier
        // load could still land on this tile.
        holder.playIcon.setVisibility(View.GONE);
        holder.thumbView.setPadding(0, 0, 0, 0);
        Glide.with(holder.thumbView.getContext().getApplicationContext()).clear(holder.thumbView);
        if (mediaType == 1) {
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.loadImageWithThumbnail(holder.thumbView, mediaItem.getThumb(), mediaItem.getPath(), holder.thumbView.getHeight());
        } else if (mediaType == 3) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.thumbView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.gray_divider));
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A video tile prefers its thumb URL and falls back to the media path. With neither,
            // only the grey background and play badge show.
            if (!TextUtils.isEmpty(mediaItem.getThumb())) {
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(mediaItem.getThumb()).apply(new RequestOptions().centerCrop().override(holder.thumbView.getHeight())).into(holder.thumbView);
            } else if (!TextUtils.isEmpty(mediaItem.getPath())) {
                Glide.with(holder.thumbView.getContext().getApplicationContext()).load(mediaItem.getPath()).apply(new RequestOptions().centerCrop().override(holder.thumbView.getHeight())).into(holder.thumbView);
            }
        } else if (mediaType == 2) {
            holder.thumbView.setImageResource(R.drawable.ic_audio);
            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The padding shrinks the icon inside the tile. For a dimension of 40px, left and
            // right get 40px and top and bottom get (int)(40 * 1.2) = 48px.
            int dimension = ctx.getResources().getDimensionPixelSize(R.dimen.size_35);
            int pV = (int) (dimension * 1.2);
            holder.thumbView.setPadding(dimension, pV, dimension, pV);
        } else {
            holder.thumbView.setImageResource(R.drawable.file_download_icon);
            holder.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int dimension = ctx.getResources().getDimensionPixelSize(R.dimen.size_45);
            int pV = (int) (dimension * 1.2);
            holder.thumbView.setPadding(dimension, pV, dimension, pV);
        }
        holder.downloadIcon.setVisibility(mediaItem.is_download == 1?View.VISIBLE:View.GONE);
        // The badge skips the type routing used by a tile tap and always goes through the
        // permission check and download.
        holder.downloadIcon.setOnClickListener(view -> checkPermissionThenShow(mediaItem, view));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            // A local copy of the adapter's helper, used by the permission callback made inside
            // onClick. A denied request does nothing.
            private void showMediaIfGranted(View view, LogMedia logMedia, boolean granted) {
                if (!granted) {
                    return;
                }
                showMedia(view, logMedia);
            }

            @Override
            public void onClick(View view) {
                // Branch order decides the route. A type 4 item whose path extension is not pdf,
                // and any unknown type, falls through to the permission check, which shows the
                // media at once when permissions are held and otherwise after the user grants
                // them.
                if (mediaItem.mediaType == 1) {
                    // The position is read at tap time, so the gallery opens at the tile's current
                    // place even if items shifted after binding.
                    detailView.openGallery(holder.getAbsoluteAdapterPosition());
                } else if (mediaItem.mediaType == 3 || mediaItem.mediaType == 2) {
                    FileUtils.openMedia(view.getContext(), mediaItem);
                } else if (mediaItem.mediaType == 4 && FileUtils.getFileExtension(mediaItem.path).equalsIgnoreCase("pdf")) {
                    FileUtils.openUrl(view.getContext(), mediaItem.getPath(), mediaItem.getMimeType(), mediaItem.mediaType, mediaItem.is_download == 1);
                } else if (detailView.getActivity().checkReadWritePermissions(z -> showMediaIfGranted(view, mediaItem, z))) {
                    MediaAdapter.showMediaFromAdapter(MediaAdapter.this, view, mediaItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return detailView == null ? 0 : detailView.getMedias().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.mgallery_item_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView titleView;
        protected ImageView thumbView;
        protected ImageView downloadIcon;
        protected ImageView playIcon;

        public ViewHolder(@NonNull View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            titleView.setMaxLines(2);
            thumbView = rootView.findViewById(R.id.thumb);
            downloadIcon = rootView.findViewById(R.id.ivDownload);
            playIcon = rootView.findViewById(R.id.ivPlay);
            // Sets the thumbnail height to half of what is left after three size_10 gaps are taken
            // from the screen width. For example, a 1080px screen with a 30px gap gives (1080 -
            // 90) / 2 = 495px.
            Resources res = rootView.getContext().getResources();
            int gap = res.getDimensionPixelSize(R.dimen.size_10);
            int adjusted = 2 * gap + gap;
            int width = (res.getDisplayMetrics().widthPixels - adjusted) / 2;
            thumbView.getLayoutParams().height = width;
        }
    }
}
