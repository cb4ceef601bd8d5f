package com.bramebex.alerts;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.models.ClassStudent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

//DialogFragment used for adding or viewing marksheet remarks and attendance of a student
public class AddViewMarkRemarkAlert extends DialogFragment {
    //Used for giving call back to caller class
    private AddLitserner listener;
    /**
     * Items are cast to CharSequence when picked and are shown through an ArrayAdapter<String>, so
     * they must be strings. Picking one replaces the whole marksheet remark text. The list is read
     * in onViewCreated, so set it before the dialog is shown. A non-null empty list hides the
     * select icon, while null leaves it visible.
     */
    private List suggestions;

    //set listener
    public void setListener(AddLitserner listener) {
        // The listener is optional. Without one, Save only closes the dialog.
        this.listener = listener;
    }

    //set remark suggestions list
    public void setSuggestions(List list){
        suggestions=list;
    }
    //Used for giving call back to caller class
    public interface AddLitserner {
        //submit remarks and attendance
        void submitMarks(String marksheet_remarks, String promoted_remarks, String attendance, String working_days);
    }

    //Auto generated method used for creating the Dialog
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //Create dialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Add custom setting
        Window window = dialog.getWindow();
        // requestFeature runs here, before any content is set, which it requires. Width is the
        // full screen width in pixels. For example, on a 1080 px screen the window is 1080 px
        // wide.
        if (window != null) {
            //Request to remove header
            window.requestFeature(Window.FEATURE_NO_TITLE);
            //Set Width
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            //Set background for removing undesired where ever view is not covered
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //return dialog object
        return dialog;
    }

    @Override //Auto generated method for creating view object
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_view_mark_remark_alert, container, false);
    }

    /**
     * The arguments must hold a ClassStudent parcelable under the ClassStudent class name. Its
     * editable flag decides whether Save does anything.
     */
    @Override//Auto-generated method used for modifying view
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Get container of editText
        TextInputLayout tiVarietyName = view.findViewById(R.id.tiMR);
        TextInputLayout tiCommercialName = view.findViewById(R.id.tiPR);
        TextInputLayout tiChemicalName = view.findViewById(R.id.tiTA);
        TextInputLayout tiDescription = view.findViewById(R.id.tiTWD);
        //Set font
        tiVarietyName.setTypeface(CustomTypeFace.getInstance(getContext()).regularTypeface);
        tiCommercialName.setTypeface(CustomTypeFace.getInstance(getContext()).regularTypeface);
        tiChemicalName.setTypeface(CustomTypeFace.getInstance(getContext()).regularTypeface);
        tiDescription.setTypeface(CustomTypeFace.getInstance(getContext()).regularTypeface);
        //Get remarks
        final TextInputEditText marksheetRemarks = view.findViewById(R.id.marksheet_remarks);
        final TextInputEditText promotedRemarks = view.findViewById(R.id.promoted_remarks);
        //Get attendance fields
        final TextInputEditText totalAttendance = view.findViewById(R.id.total_attendance);
        final TextInputEditText totalWorkingDays = view.findViewById(R.id.total_working_days);
        //Set font
        marksheetRemarks.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
        promotedRemarks.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
        totalAttendance.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
        totalWorkingDays.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
        //Get add button which is used for calling listener
        EduTextView tvAdd = view.findViewById(R.id.tvAdd);
        //Set name
        TextView tvName = view.findViewById(R.id.tvName);
        //Get data from bundle
        ClassStudent shopProduct = getArguments().getParcelable(ClassStudent.class.getName());
        //Fill in existing values
        tvName.setText(shopProduct.getName());
        // Fields may arrive empty or as the literal text "null" in any case. Either way the field
        // is left blank so its hint shows, and the same rule applies to all four fields.
        if (!TextUtils.isEmpty(shopProduct.marksheet_remarks) && !shopProduct.marksheet_remarks.equalsIgnoreCase("null"))
            marksheetRemarks.setText(shopProduct.marksheet_remarks);
        if (!TextUtils.isEmpty(shopProduct.promoted_remarks) && !shopProduct.promoted_remarks.equalsIgnoreCase("null"))
            promotedRemarks.setText(shopProduct.promoted_remarks);
        //Check if attendance values are not empty
        if (!TextUtils.isEmpty(shopProduct.total_attendance) && !shopProduct.total_attendance.equalsIgnoreCase("null"))
            totalAttendance.setText(shopProduct.total_attendance);
        if (!TextUtils.isEmpty(shopProduct.total_working_days) && !shopProduct.total_working_days.equalsIgnoreCase("null"))
            totalWorkingDays.setText(shopProduct.total_working_days);
        //Check if student record is not editable
        if (shopProduct.getEditable() == 0) {
            // With editable 0 the record is read-only. Save is faded and gets no click listener,
            // so taps do nothing, and the fields stop taking focus from touch.
            tvAdd.setAlpha(0.4f);
            marksheetRemarks.setFocusableInTouchMode(false);
            promotedRemarks.setFocusableInTouchMode(false);
            totalAttendance.setFocusableInTouchMode(false);
            totalWorkingDays.setFocusableInTouchMode(false);
        } else {
            //Set onClick listener for save button
            tvAdd.setOnClickListener(new View.OnClickListener() {
                // Save is disabled before the callback to block a double submit. All four values
                // go out as raw text, so attendance and working days are not checked as numbers
                // here.
                @Override
                public void onClick(View view) {
                    //Set clickable
                    view.setClickable(false);
                    //Set call back to caller if exists
                    if (listener != null)
                        listener.submitMarks(marksheetRemarks.getText().toString(), promotedRemarks.getText().toString(),totalAttendance.getText().toString(), totalWorkingDays.getText().toString());
                    // Dismissing with state loss allowed avoids an exception if the state was
                    // already saved.
                    dismissAllowingStateLoss();
                }
            });
        }
        //Set onClick listener for cancel button
        view.findViewById(R.id.tvCancel).setOnClickListener(view1 -> onCancelClicked(view1));
        //get image view for select icon
        ImageView ivSelect = view.findViewById(R.id.ivSelect);
        //hide select icon when the suggestion list is empty
        ivSelect.setVisibility(suggestions != null && suggestions.isEmpty() ? View.GONE : View.VISIBLE);
        //Add listener
        ivSelect.setOnClickListener(v -> showSuggestionPopup(marksheetRemarks, v));
    }

    //remove dialog
    private void onCancelClicked(View view){
        // Cancel closes the dialog without calling the listener.
        dismissAllowingStateLoss();
    }

    //Call back when a suggestion is selected
    private void onSuggestionSelected(TextInputEditText tietChemicalName, PopupWindow popupWindow,AdapterView view, View view1, int i, long l) {
        //Setting suggestion to edittext
        tietChemicalName.setText((CharSequence) suggestions.get(i));
        //Dismiss popupWindow
        popupWindow.dismiss();
    }

    //Show popup view list of suggestions
    private void showSuggestionPopup(TextInputEditText tietChemicalName, View anchorView) {
        //Nothing to show until a suggestion list is set
        if (suggestions == null)
            return;
        //Get inflater
        LayoutInflater inflater = getLayoutInflater();
        //Create layout view
        View popupView = inflater.inflate(R.layout.custom_popup_layout, null);
        //Get listview
        ListView popupListView = popupView.findViewById(R.id.popupListView);
        //Create list adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.simple_list_item, suggestions);
        //Set adapter
        popupListView.setAdapter(adapter);
        // Create and configure the popup window
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,  // Width
                LinearLayout.LayoutParams.WRAP_CONTENT, // Height
                true // Focusable
        );
        //Dismiss when touched outside
        popupWindow.setOutsideTouchable(true);
        // Set item click listener for the ListView
        popupListView.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionSelected(tietChemicalName, popupWindow,adapterView, view, i, l));
        // Set background for the popup window (required)
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Show the popup window below the anchor view
        popupWindow.showAsDropDown(anchorView, 0, -getResources().getDimensionPixelSize(R.dimen.size_15));
    }

}
