/*
 * Contract the attendance screen fulfils for TakeAttendancePresenter: progress display, the shared
 * user list, the selected date and submit-state updates.
 */
package com.bramebex.principal.impli;

import com.bramebex.principal.takeactions.TakeAttendanceByPrincipal;

import java.util.ArrayList;

public interface TakeAttendanceView {

    void showProgress();

    void hideProgress();

    TakeAttendanceByPrincipal getActivity();

    /**
     * Raw list that the presenter fills with User rows and casts back to User when submitting.
     */
    ArrayList getUsers();

    void setAdapter();

    String getAttendanceDate();

    boolean isSubmitEnabled();

    void onSelectionChanged(int selections);

    void refreshList();

    void updateSubmitState(int isEditEnable, boolean isAllMarked);

    void setIsPreviousEdit(int isPreviousEdit);

}
