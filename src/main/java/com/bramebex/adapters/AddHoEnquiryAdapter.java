/*
 * Shows enquiry form fields as input rows backed by an AddHoEnquiryView. Mode 1 reads getFields
 * and any other mode reads getOtherFields, in both getItemCount and onBindViewHolder, so the count
 * and the items come from the same list. Plain fields write typed text straight back into their
 * FormFields object. Drop-down and calendar fields cannot take focus and hand selection to the
 * view's option or date picker through a selection overlay. Each holder keeps its current
 * TextWatcher, so a recycled row can detach the previous field's watcher before it is rebound.
 */
package com.bramebex.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.addenquiry.AddHoEnquiryView;
import com.bramebex.customViews.EduEditText;
import com.bramebex.models.FormFields;
import com.bramebex.utils.AppCompactUtils;
import com.google.android.material.textfield.TextInputLayout;

public class AddHoEnquiryAdapter extends RecyclerView.Adapter<AddHoEnquiryAdapter.FiledHolder> {

    private final AddHoEnquiryView enquiryView;
    /**
     * Selects the source list. Only assigned in the constructor.
     */
    private int mode;

    public AddHoEnquiryAdapter(AddHoEnquiryView enquiryView, int mode) {
        this.enquiryView = enquiryView;
        this.mode = mode;
    }

    /**
     * Only editable fields react. The overlay is faded and disabled before the picker opens, and
     * an editable field that is neither drop-down nor calendar does nothing here.
     */
    private void onFieldClick(FormFields field, FiledHolder holder, View v) {
        if (field.is_edit == 1) {
            AppCompactUtils.disableWithFade(v);
            if (field.is_drop_down == 1) {
                enquiryView.showOptionPicker(field, FiledHolder.getEditText(holder));
            } else if (field.is_calender == 1) {
                enquiryView.showDatePicker(field, FiledHolder.getEditText(holder));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FiledHolder holder, int position) {
        // Raw list cast per item. The mode check must match getItemCount so positions stay in
        // range.
        final FormFields field = (FormFields) (mode == 1 ? enquiryView.getFields() : enquiryView.getOtherFields()).get(position);

        FiledHolder.getEditText(holder).setHint(field.label);
        FiledHolder.getInputLayout(holder).setHint(field.label);
        FiledHolder.getInputLayout(holder).setHintEnabled(true);

        // The old watcher is removed before setText. Otherwise, filling the recycled row with this
        // field's text would trigger the previous field's watcher and overwrite that field's
        // values.
        if (holder.watcher != null) {
            FiledHolder.getEditText(holder).removeTextChangedListener(holder.watcher);
        }
        FiledHolder.getEditText(holder).setText(field.text_value);


        // Picker fields never take focus, so typing is blocked and the overlay shows only when the
        // field is editable. Typed fields are focusable only when is_edit is 1.
        if (field.is_drop_down == 1 || field.is_calender == 1) {
            FiledHolder.getSelectionView(holder).setVisibility(field.is_edit == 1 ? View.VISIBLE : View.GONE);
            FiledHolder.getEditText(holder).setFocusableInTouchMode(false);
            FiledHolder.getEditText(holder).setFocusable(false);
            FiledHolder.getEditText(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
        } else {
            FiledHolder.getSelectionView(holder).setVisibility(View.GONE);
            FiledHolder.getEditText(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            FiledHolder.getEditText(holder).setFocusableInTouchMode(field.is_edit == 1);
            FiledHolder.getEditText(holder).setFocusable(field.is_edit == 1);
        }

        // A new watcher is bound to this field and attached only after setText, so the initial
        // value does not feed back into the field.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drop-down, read-only and calendar fields are skipped, so their values change
                // only through the pickers. For other fields, both text_value and value get the
                // trimmed text; for example, "  abc " becomes "abc".
                if (field.is_drop_down == 1) {
                    return;
                }

                if (field.is_edit == 0) {
                    return;
                }

                if (field.is_calender == 1) {
                    return;
                }

                field.text_value = s.toString().trim();
                field.value = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        FiledHolder.getEditText(holder).addTextChangedListener(holder.watcher);

        FiledHolder.getSelectionView(holder).setOnClickListener(v -> onFieldClick(field, holder, v));
    }

    @NonNull
    @Override
    public FiledHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FiledHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_update_item_row,
                parent, false));
    }

    @Override
    public int getItemCount() {
        return (mode == 1 ? enquiryView.getFields() : enquiryView.getOtherFields()).size();
    }

    /**
     * The static accessors give the adapter its holder's private views.
     */
    protected class FiledHolder extends RecyclerView.ViewHolder {

        private final EduEditText editText;
        private final View selectionView;
        private final TextInputLayout inputLayout;
        /**
         * The watcher currently attached to editText, or null until the first bind.
         */
        private TextWatcher watcher;

        protected FiledHolder(@NonNull View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.edtField);
            inputLayout = itemView.findViewById(R.id.txtLay);
            selectionView = itemView.findViewById(R.id.selView);
        }

        static TextInputLayout getInputLayout(FiledHolder holder) {
            return holder.inputLayout;
        }

        static EduEditText getEditText(FiledHolder holder) {
            return holder.editText;
        }

        static View getSelectionView(FiledHolder holder) {
            return holder.selectionView;
        }
    }
}
