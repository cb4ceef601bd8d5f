/*
 * Describes one form field by key, label, value and display text, with int flags for editing,
 * drop-down, calendar and required; the constructor fills every field and all stay public.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

@Keep
public class FormFields {

    public String key;
    public int is_edit;
    public int is_drop_down;
    public int is_calender;
    public int is_required;
    public String label;
    public String value;
    public String text_value;


    public FormFields(String key, int is_edit, int is_drop_down, int is_calender, int is_required, String label, String value, String text_value) {
        this.key = key;
        this.is_edit = is_edit;
        this.is_drop_down = is_drop_down;
        this.is_calender = is_calender;
        this.is_required = is_required;
        this.label = label;
        this.value = value;
        this.text_value = text_value;
    }
}
