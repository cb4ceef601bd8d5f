/*
 * Converts the attachment list into the string map entries ShowImages expects. It puts them into
 * the intent before super.onCreate runs, so the parent sees them when it sets up its pager.
 */
package com.bramebex.activities.show_images;

import android.os.Bundle;

import com.bramebex.models.LogMedia;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a list of LogMedia, passed as the
 * "images" extra, in the ShowImages pager. Each LogMedia becomes one gallery entry, with download
 * and share allowed where its is_download is 1.
 */
public class ShowAttachments extends ShowImages {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<HashMap<String, String>> gallery = new ArrayList<>();
        // A missing extra leaves the gallery empty. Each element is cast to LogMedia, so the list
        // must hold only that type.
        ArrayList<?> images = (ArrayList<?>) getIntent().getSerializableExtra("images");
        if (images != null) {
            for (Object image : images) {
                LogMedia logMedia = (LogMedia) image;
                HashMap<String, String> item = new HashMap<>();
                item.put("image_name", logMedia.getPath());
                item.put("thumb_name", logMedia.getThumb());
                item.put("mime_type", logMedia.getMimeType());
                // Numbers are stored as text because the maps are String to String. For example,
                // an is_download of 1 becomes "1".
                item.put("media_type", String.valueOf(logMedia.getMediaType()));
                item.put("is_download", String.valueOf(logMedia.is_download));
                gallery.add(item);
            }
        }
        // ShowImages reads its pages from the "gallery" extra, or from the saved state when
        // recreated.
        getIntent().putExtra("gallery", gallery).putExtra("allow_sharing", true);
        // The saved gallery is overwritten with the freshly built list before the parent reads it,
        // so a recreated screen shows the same pages as the intent.
        if (savedInstanceState != null) {
            savedInstanceState.putSerializable("gallery", gallery);
        }
        super.onCreate(savedInstanceState);
    }
}
