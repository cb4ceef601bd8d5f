/*
 * Lists the callbacks the enquiry presenter uses to drive its screen. They cover the full and
 * filtered item lists, the adapter, the loader, the empty state and the refresh layout. There are
 * also hooks for image binding and for the status-selection sheet.
 */
package com.bramebex.fragments.receptionist;

import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.EnquiryAdapter;
import com.bramebex.customViews.EduTextView;

import java.util.ArrayList;
import java.util.HashMap;

public interface EnquiryView {
    ArrayList getFilterItems();

    void loadImage(ImageView imageView,String imgUrl,String placeholder);

    HomeScreen getHomeScreen();

    View getRootView();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showStatusOptions(EduTextView btnStatus, String id);

    ArrayList getItems();

    EnquiryAdapter getAdapter();

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    void setNoRecordVisibility(int visible);

    void bindImage(ImageView imageView, HashMap item);

    void setLoaderVisibility(int visibility);
}
