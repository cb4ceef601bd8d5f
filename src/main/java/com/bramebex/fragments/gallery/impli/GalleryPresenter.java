/*
 * Loads album and event data; onDestroy detaches the view.
 */
package com.bramebex.fragments.gallery.impli;

public interface GalleryPresenter {

    void loadEventGallery(String event_id);

    void loadSchoolGallery();

    void onDestroy();
}
