/*
 * View contract for HomePagePresenter, which fills the returned data list and uses the activity.
 */
package com.bramebex.activities.homescreen.impl;

import com.bramebex.activities.BaseActivity;

import java.util.ArrayList;

public interface IHomeView {

    ArrayList getData();

    void onDataLoaded();

    BaseActivity getBaseActivity();

    void setPosition(int position);
}
