/*
 * Home-screen presenter contract: switching the session, checking drawer menu ids, loading the
 * vehicle topic, choosing a fragment for a menu item, logging out, and detaching on destroy.
 */
package com.bramebex.activities.homescreen.impl;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bramebex.models.EduMenuItem;
import com.bramebex.models.Session;

public interface HomePresenter {
    void onDestroy();

    void init();

    void changeSession(Session item, View v);

    boolean hasMenuId(int id);

    void loadVehicleDetails();

    Fragment getFragment(EduMenuItem item);

    void logout(View v);
}
