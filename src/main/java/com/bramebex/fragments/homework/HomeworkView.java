/*
 * Adds a create-button visibility callback to the update list contract.
 */
package com.bramebex.fragments.homework;

import com.bramebex.fragments.latestUpdates.impli.UpdateView;

public interface HomeworkView extends UpdateView {
    public void enableCreationButton(boolean isTeacher);
}
