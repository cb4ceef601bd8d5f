/*
 * Callbacks the add-visitor presenter uses to show progress, deliver class sections and users,
 * report a save and reach the host activity.
 */
package com.bramebex.fragments.visitor;

import com.bramebex.activities.BaseActivity;

import java.util.ArrayList;

interface AddVisitorDetailView {
    void setProgressVisibility(int visibility);

    void setClassSections(ArrayList specifications);

    BaseActivity getBaseActivity();

    void setUserList(ArrayList users);

    void onSaveSuccess();

    void setSubmitProgressVisibility(int visibility);
}
