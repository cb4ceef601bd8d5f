/*
 * Home screen contract used by HomePresenterImpl: it hands out the activity and two item lists to
 * fill, and receives refresh, progress and logout callbacks.
 */
package com.bramebex.activities.homescreen.impl;

import android.view.View;

import com.bramebex.activities.homescreen.HomeScreen;

import java.util.ArrayList;

public interface HomeView {

    void setSelectedItem(int position);

    void updateUserInfo();

    void refreshMenu();

    void logout(View v);

    void onLogoutSuccess();

    void notifyDataChanged();

    void hideProgress();

    void showProgress();

    ArrayList getDrawerItems();

    ArrayList getMenuItems();

    HomeScreen getActivity();

    void onSessionChanged();

}
