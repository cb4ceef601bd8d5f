/*
 * Binds one list of form fields from the update-enquiry screen into recycled rows, each a hinted
 * text input. listMode picks the list: 1 reads getFields and any other value reads getOtherFields.
 * onBindViewHolder and getItemCount use the same choice, so positions line up. Plain editable
 * fields write typed text back into the shared FormFields objects through a per-holder
 * TextWatcher. Drop-down and calendar fields cannot be typed into and open a picker on the screen
 * through the selector view.
 */
package com.bramebex.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.addenquiry.UpdateEnquiryView;
import com.bramebex.customViews.EduEditText;
import com.bramebex.models.FormFields;
import com.bramebex.utils.AppCompactUtils;
import com.google.android.material.textfield.TextInputLayout;

public class EnquiryUpdateAdapter extends RecyclerView.Adapter<EnquiryUpdateAdapter.FiledHolder> {

    private UpdateEnquiryView enquiryView;
    /**
     * 1 selects the main field list; any other value selects the other-fields list, for both
     * counting and binding.
     */
    private int listMode;

    public EnquiryUpdateAdapter(UpdateEnquiryView updateEnquiryView, int listMode) {
        this.enquiryView = updateEnquiryView;
        this.listMode = listMode;
    }

    @Override
    public FiledHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_update_item_row, parent, false);
        return new FiledHolder(view);
    }

    @Override
    public void onBindViewHolder(final FiledHolder holder, int position) {
        final FormFields item = (listMode == 1) ? (FormFields) enquiryView.getFields().get(position) : (FormFields) enquiryView.getOtherFields().get(position);
        FiledHolder.getEditField(holder).setHint(item.label);
        FiledHolder.getInputLayout(holder).setHint(item.label);
        FiledHolder.getInputLayout(holder).setHintEnabled(true);
        // The holder's watcher still points at the item it was last bound to; detaching it before
        // setText keeps that old item from being overwritten with this row's text.
        if (holder.textWatcher != null) {
            FiledHolder.getEditField(holder).removeTextChangedListener(holder.textWatcher);
        }
        // Text is set while no watcher is attached, so loading the stored value does not itself
        // trigger a write-back into the item.
        FiledHolder.getEditField(holder).setText(item.text_value);
        // Picker fields block focus so the keyboard cannot edit them; the selector overlay is
        // shown only when is_edit is 1, so a non-editable picker field has nothing to tap.
        if (item.is_drop_down == 1 || item.is_calender == 1) {
            FiledHolder.getSelectorView(holder).setVisibility(item.is_edit == 1 ? View.VISIBLE : View.GONE);
            FiledHolder.getEditField(holder).setFocusableInTouchMode(false);
            FiledHolder.getEditField(holder).setFocusable(false);
            FiledHolder.getEditField(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
        } else {
            // Every property set in the picker branch is reset here because a holder can be reused
            // for a different kind of field.
            FiledHolder.getSelectorView(holder).setVisibility(View.GONE);
            FiledHolder.getEditField(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            FiledHolder.getEditField(holder).setFocusableInTouchMode((item.is_edit == 1));
            FiledHolder.getEditField(holder).setFocusable((item.is_edit == 1));
        }
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Write-back happens only for plain text fields whose is_edit is not 0; typing "
                // Ram " stores "Ram" in both text_value and value.
                if (item.is_drop_down != 1 && item.is_edit != 0 && item.is_calender != 1) {
                    item.text_value = s.toString().trim();
                    item.value = s.toString().trim();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        FiledHolder.getEditField(holder).addTextChangedListener(holder.textWatcher);

        // The listener captures this bind's item and passes it, with the edit field, to the
        // matching picker on the screen.
        FiledHolder.getSelectorView(holder).setOnClickListener(v -> {
            if (item.is_edit == 1) {
                AppCompactUtils.disableWithFade(v);
                if (item.is_drop_down == 1) {
                    enquiryView.showOptionPicker(item,FiledHolder.getEditField(holder));
                } else if (item.is_calender == 1) {
                    enquiryView.showDatePicker(item, FiledHolder.getEditField(holder));
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return (listMode == 1) ? enquiryView.getFields().size() : enquiryView.getOtherFields().size();
    }

    /**
     * The holder keeps the watcher it last attached so the next bind can detach it before reuse.
     */
    protected class FiledHolder extends RecyclerView.ViewHolder {
        private EduEditText editField;
        private TextInputLayout inputLayout;
        private View selectorView;
        private TextWatcher textWatcher;

        protected FiledHolder(View itemView) {
            super(itemView);
            editField = (EduEditText) itemView.findViewById(R.id.edtField);
            inputLayout = (TextInputLayout) itemView.findViewById(R.id.txtLay);
            selectorView = itemView.findViewById(R.id.selView);
        }

        static EduEditText getEditField(FiledHolder holder) {
            return holder.editField;
        }

        static View getSelectorView(FiledHolder holder) {
            return holder.selectorView;
        }

        static TextInputLayout getInputLayout(FiledHolder holder) {
            return holder.inputLayout;
        }
    }
}
