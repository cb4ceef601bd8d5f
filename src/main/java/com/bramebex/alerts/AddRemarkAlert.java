package com.bramebex.alerts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

//DialogFragment used for adding a remark for a student
public class AddRemarkAlert extends DialogFragment {
    //Used for giving call back to caller class
    private AddLitserner listener;

    //set listener
    public void setListener(AddLitserner listener) {
        // The listener is optional. Without one, Add only closes the dialog. The callback receives
        // the "student_session_id" and "mobile_no" arguments and the remark text exactly as typed,
        // without trimming.
        this.listener = listener;
    }

    //Used for giving call back to caller class
    public interface AddLitserner {
        //submit remark of a student
        void submitRemark(String session_id, String mobile, String remark);
    }

    /**
     * The title bar is removed here because requestFeature only works before the dialog gets its
     * content, which is the view returned below.
     */
    @Override//Auto generated method used for create layout view
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Request Feature
        Window window = getDialog().getWindow();
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);
        //Layout View
        return inflater.inflate(R.layout.add_remark_alert, container, false);
    }

    @Override//Auto generated method method, used change custom setting of layout
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //window
        Window window = getDialog().getWindow();
        if (window != null) {
            //Set window width
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.size_25);
            // A transparent window background leaves only the inflated layout visible, with no
            // default dialog frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //Set font
        TextInputLayout tiLay = view.findViewById(R.id.tiLay);
        tiLay.setTypeface(CustomTypeFace.getInstance(getContext()).regularTypeface);
        //Set font
        TextInputEditText tietSession = view.findViewById(R.id.inputRemark);
        tietSession.setTypeface(CustomTypeFace.getInstance(getContext()).boldTypeface);
        //Get add button
        EduTextView tvAdd = view.findViewById(R.id.tvAdd);
        //Get added data
        final Bundle arguments = getArguments();
        //Set name
        ((EduTextView) view.findViewById(R.id.tvName)).setText(arguments.getString("student_name"));

        //Enable add button only while the remark is not blank
        tietSession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-whitespace character is required. For example, "   " keeps Add disabled,
                // while " a " enables it.
                if (charSequence.length() > 0 && !charSequence.toString().trim().isEmpty()) {
                    tvAdd.setClickable(true);
                    tvAdd.setAlpha(1f);
                }else {
                    tvAdd.setClickable(false);
                    tvAdd.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //Create onClick Listener
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add is disabled before the callback so a second tap during dismissal cannot
                // submit the remark twice.
                view.setClickable(false);
                //Notify caller class
                if (listener != null)
                    listener.submitRemark(arguments.getString("student_session_id"), arguments.getString("mobile_no"), tietSession.getText().toString());
                // Dismissing with state loss allowed avoids an exception if the state was already
                // saved.
                dismissAllowingStateLoss();
            }
        });
        // setOnClickListener makes the view clickable, so this must come after it. The field
        // starts empty and the watcher only runs on change, so Add stays disabled until the user
        // types.
        tvAdd.setClickable(false);
        //Create cancel onClick
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without calling the listener.
                dismissAllowingStateLoss();
            }
        });
    }
}
