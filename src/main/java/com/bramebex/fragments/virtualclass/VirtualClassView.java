/*
 * Adds to the update view a paper-list setter and getters for the current filter keys and paper
 * id.
 */
package com.bramebex.fragments.virtualclass;

import com.bramebex.fragments.latestUpdates.impli.UpdateView;

import java.util.ArrayList;

public interface VirtualClassView extends UpdateView {
    void setPaperList(ArrayList paperList);
    String getThemeKey();
    String getSubjectKey();
    String getSectionKey();
    String getSelectedPaperId();
}
