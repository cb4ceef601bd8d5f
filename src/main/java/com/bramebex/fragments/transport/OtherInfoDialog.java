/*
 * Shows a user's extra details in a floating dialog. The caller passes a TransportUser through
 * setUser before showing it, and onViewCreated builds one label/value row per otherInfo entry
 * under the user's first name. Long all-digit values become underlined blue links that open the
 * dialer through a chooser, and the back image dismisses the dialog. If the fragment is recreated
 * without a user, it dismisses itself at once.
 */
package com.bramebex.fragments.transport;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.KeyValue;
import com.bramebex.models.TransportUser;

public class OtherInfoDialog extends DialogFragment {
    private TransportUser user;
    /**
     * Re-enables taps after the short lockout that dialNumber sets.
     */
    private static void enableClick(View view){
        view.setClickable(true);
    }
    private void dialNumber(KeyValue data, View view) {
        // Blocks taps on the value for 250 ms so that a quick double tap does not open two dial
        // choosers.
        view.setClickable(false);
        view.postDelayed(() -> enableClick(view),250);
        // Only opens the dialer with the number filled in, and no call is placed; if startActivity
        // throws, the error is logged and the dialog stays open.
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.value.trim()));
            startActivity(Intent.createChooser(callIntent, "Select Option"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void dismissOnClick(View view){
        // Makes the back image unclickable so that a second tap during the dismiss does not run it
        // again.
        view.setClickable(false);
        getDialog().dismiss();
    }
    public void cancelDialog() {
        // Cancels rather than dismisses, so any cancel listener on the dialog also fires; does
        // nothing if the dialog was never created.
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }
    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
    public void setUser(TransportUser user) {
        this.user = user;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_other_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system without setUser, the dialog has nothing to show.
        if (user == null) {
            dismissAllowingStateLoss();
            return;
        }
        LinearLayout llFields = view.findViewById(R.id.llFields);
        EduTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(user.first_name);
        // Drops any rows already in the container, including any the layout declares, before
        // adding one row per entry.
        llFields.removeAllViews();
        for(int i=0;i<user.otherInfo.size();i++) {
            final KeyValue otherInfo = user.otherInfo.get(i);
            View row = LayoutInflater.from(requireContext()).inflate(R.layout.other_info_item_row, llFields, false);
            EduTextView tvName = row.findViewById(R.id.tvName);
            EduTextView tvValue = row.findViewById(R.id.tvValue);
            View bottomDiv = row.findViewById(R.id.bottomDiv);
            tvName.setText(otherInfo.key);
            tvValue.setText(otherInfo.value);
            // Treats the value as a phone number only when it is longer than 9 characters and all
            // digits: 9876543210 (10 digits) becomes a link, while 123456789 (9 digits) or
            // 98765-43210 stays plain text.
            if(otherInfo.value.length()>9 && TextUtils.isDigitsOnly(otherInfo.value)){
                tvValue.setTextColor(Color.BLUE);
                tvValue.setPaintFlags(tvValue.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                tvValue.setOnClickListener(v -> dialNumber(otherInfo,v));
            }
            llFields.addView(row);
            // Shows the divider under the final row only; other rows keep the visibility set in
            // the row layout.
            if(i==user.otherInfo.size()-1) bottomDiv.setVisibility(View.VISIBLE);
        }
        ImageView ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> dismissOnClick(v));
    }
}
