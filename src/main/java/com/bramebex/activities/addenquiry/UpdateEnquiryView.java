/*
 * Declares the same four methods as AddHoEnquiryView: the two field lists and date and option
 * pickers for a field's EditText.
 */
package com.bramebex.activities.addenquiry;

import android.widget.EditText;

import com.bramebex.models.FormFields;

import java.util.ArrayList;

public interface UpdateEnquiryView {

    ArrayList getFields();

    ArrayList getOtherFields();

    void showDatePicker(FormFields field, EditText view);

    void showOptionPicker(FormFields field, EditText view);
}
