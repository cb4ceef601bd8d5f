/*
 * Declares what AddHoEnquiry provides: the main and other field lists, and date or option pickers
 * for a field's EditText.
 */
package com.bramebex.activities.addenquiry;

import android.widget.EditText;

import com.bramebex.models.FormFields;

import java.util.ArrayList;

public interface AddHoEnquiryView {

    ArrayList getFields();

    ArrayList getOtherFields();

    void showDatePicker(FormFields field, EditText view);

    void showOptionPicker(FormFields field, EditText view);
}
