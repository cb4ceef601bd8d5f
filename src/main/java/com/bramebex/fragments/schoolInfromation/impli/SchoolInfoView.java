/*
 * Screen operations the presenter calls: reach the image list, pager, host activity and root view,
 * set the text, and rebuild the pager.
 */
package com.bramebex.fragments.schoolInfromation.impli;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface SchoolInfoView {

    ArrayList getImages();

    ViewPager getViewPager();

    void setDescription(String desc);

    HomeScreen getHomeScreen();

    View getRootView();

    void setAdapter();
}
