/*
 * Actions the presenter calls on the gallery screen: the shared album list, loading indicators,
 * the empty state, the image viewer, and access to the host screen.
 */
package com.bramebex.fragments.gallery.impli;

import android.view.View;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public interface GalleryView {

    /**
     * The presenter clears and refills this list in place, so it must return the same list each
     * time.
     */
    ArrayList getGalleryList();

    void setNoRecordVisibility(int state);

    void openEventGallery(HashMap images);

    void showImages(ArrayList images);

    void showProgress();

    void showRefreshing();

    void hideRefreshing();

    HomeScreen getHomeScreen();

    View getRootView();

    void hideProgress();

    void refreshAdapter();

}
