/*
 * Contract between the syllabus fragment and its presenter: the presenter drives setup, progress
 * and empty-state display through it and fills the list it exposes.
 */
package com.bramebex.fragments.syllabus.impli;

import android.view.View;

import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.models.Syllabus;

import java.util.ArrayList;

public interface SyllabusView {
    public void showProgress();
    public void hideProgress();
    public void setNoRecordVisibility(int visibility);
    public HomeScreen getHomeScreen();
    public ArrayList getSyllabusList();
    public View getRootView();
    public void notityChangedAdapter();
    public void setAdapter();
    public void setGUI(View view);
    public void onDownloadClick(Syllabus syllabus, View view);

}
