/*
 * Lists one row per student fee entry for a teacher, reading every value from the StudentFee list
 * supplied by the TeacherFeeView and from each entry's untyped fee-data map. onBindViewHolder
 * fills the row's texts, icons and section visibility from that map. It then wires five click
 * handlers back to the view: the two name texts pass on the mother's or father's mobile number,
 * and the three icons ask the view for receipt, student or payment detail. The adapter keeps no
 * list of its own, so counting and binding both read the view's current list.
 */
package com.bramebex.adapters;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.fee.impli.TeacherFeeView;
import com.bramebex.models.StudentFee;

import java.util.HashMap;

public class TeacherFeeAdapter extends RecyclerView.Adapter<TeacherFeeAdapter.ViewHolder> {
    /**
     * The only data source: both the item count and each bound row are read through it on every
     * call.
     */
    private TeacherFeeView feeView;

    public TeacherFeeAdapter(TeacherFeeView feeView) {
        this.feeView = feeView;
    }

    /**
     * Handles a tap on the student-name text. The number is passed on only when it is longer than
     * five characters, the same test onBindViewHolder uses to underline the name, so a plain name
     * does nothing on tap.
     */
    private void onMotherMobileClicked(HashMap map, View view) {
    if(((String)map.get("m_mobile_no")).length() > 5){
        feeView.showMessage(view,(String)map.get("m_mobile_no"));
    }
    }

    /**
     * Same rule as the mother's handler, applied to the father-name text and "f_mobile_no".
     */
    private void onFatherMobileClicked(HashMap map, View view) {
        if(((String)map.get("f_mobile_no")).length() > 5){
            feeView.showMessage(view,(String)map.get("f_mobile_no"));
        }
    }

    private static void restoreClickable(View view) {
        view.setClickable(true);
    }

    /**
     * Disables the tapped view and re-enables it after 150 ms, so taps arriving in that window do
     * not fire again and a quick double tap opens the receipt detail once.
     */
    private void onPayClicked(HashMap feeData, View view) {
        view.setClickable(false);
        view.postDelayed(() -> restoreClickable(view), 150);
        feeView.showReceiptDetail(feeData);
    }

    private static void restoreClickableAfterStudentClick(View view) {
        view.setClickable(true);
    }

    /**
     * Looks the entry up by the holder's adapter position at tap time, not by the position
     * captured during binding. This keeps the lookup on the row's current entry after rows above
     * it change. It uses the same 150 ms tap guard.
     */
    private void onStudentClicked(@NonNull ViewHolder holder, View view) {
        view.setClickable(false);
        view.postDelayed(() -> restoreClickableAfterStudentClick(view), 150);
        feeView.showStudentFeeDetail((StudentFee) feeView.getStudentFeeList().get(holder.getAbsoluteAdapterPosition()));
    }

    private static void restoreClickableAfterFeeCardClick(View view) {
        view.setClickable(true);
    }

    /**
     * Uses the same 150 ms tap guard before asking the view for payment detail. The icon is only
     * visible when "fee_card" is non-empty.
     */
    private void onFeeCardClicked(HashMap feeData, View view) {
        view.setClickable(false);
        view.postDelayed(() -> restoreClickableAfterFeeCardClick(view), 150);
        feeView.showPaymentDetail(feeData);
    }

    @Override
    public int getItemCount() {
        return feeView == null ? -1 : feeView.getStudentFeeList().size();
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherFeeAdapter.ViewHolder holder, int position) {
        if (feeView == null) {
            return;
        }
        // Entries are cast from the view's raw list, and every map value used below is read as a
        // String or CharSequence.
        StudentFee studentFee = (StudentFee) feeView.getStudentFeeList().get(position);
        HashMap feeData = studentFee.getFeeData();
        // An underline marks the student name as tappable. With "m_mobile_no" of "0123456789" (10
        // characters) the name is underlined and a tap passes the number on; "12345" (5
        // characters) leaves it plain and inert.
        if(((String)feeData.get("m_mobile_no")).length() > 5)
        {
            SpannableString content = new SpannableString((CharSequence) feeData.get("student_name"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.monthText.setText(content);
        }
        else{
            holder.monthText.setText((CharSequence) feeData.get("student_name"));
        }
        if(((String)feeData.get("f_mobile_no")).length() > 5)
        {
            SpannableString content = new SpannableString((CharSequence) feeData.get("father_name"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.amountText.setText(content);
        }
        else{
            holder.amountText.setText((CharSequence) feeData.get("father_name"));
        }

        holder.paidText.setText((CharSequence) feeData.get("paid"));
        holder.unpaidText.setText((CharSequence) feeData.get("balance"));
        // The fee-card icon appears only when "fee_card" is neither null nor empty, per
        // TextUtils.isEmpty.
        holder.feeCardIcon.setVisibility(TextUtils.isEmpty((CharSequence) feeData.get("fee_card")) ? View.GONE : View.VISIBLE);
        // Both sections are reset to visible before the displayType check because recycled holders
        // keep the visibility of an earlier row. After that, "2" hides only the unpaid section,
        // "3" hides the whole paid/unpaid block, and any other value keeps both.
        holder.paidUnpaidLayout.setVisibility(View.VISIBLE);
        holder.unpaidLayout.setVisibility(View.VISIBLE);
        if ("2".equalsIgnoreCase(((String)feeData.get("displayType")))) {
            holder.unpaidLayout.setVisibility(View.GONE);
        } else if ("3".equalsIgnoreCase(((String)feeData.get("displayType")))) {
            holder.paidUnpaidLayout.setVisibility(View.GONE);
        }

        // Reset for the same recycling reason. "1" shows a check on the present tint, "0" shows a
        // cross on the absent tint, and any other value, including null, hides the icon.
        holder.paidIcon.setVisibility(View.VISIBLE);
        String paidStatus = (String) feeData.get("isPaid");
        if ("1".equalsIgnoreCase(paidStatus)) {
            holder.paidIcon.setImageResource(R.drawable.ic_check_white);
            holder.paidIcon.setBackgroundTintList(holder.presentTint);
        } else if("0".equalsIgnoreCase(paidStatus)) {
            holder.paidIcon.setImageResource(R.drawable.icn_cross);
            holder.paidIcon.setBackgroundTintList(holder.absentTint);
        }
        else {
            holder.paidIcon.setVisibility(View.GONE);
        }
        // Listeners are reassigned on every bind so each recycled row acts on its current entry's
        // map.
        holder.monthText.setOnClickListener((v) -> this.onMotherMobileClicked(feeData, v));
        holder.amountText.setOnClickListener((v) -> this.onFatherMobileClicked(feeData, v));
        holder.editIcon.setOnClickListener((v) -> this.onPayClicked(feeData, v));
        holder.showIcon.setOnClickListener((v) -> this.onStudentClicked(holder, v));
        holder.feeCardIcon.setOnClickListener((v) -> this.onFeeCardClicked(feeData, v));
    }

    @NonNull
    @Override
    public TeacherFeeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_fee_item_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's child views and the two tint lists, which are resolved once per holder here
     * instead of on every bind.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected EduTextView monthText;
        protected EduTextView amountText;
        protected EduTextView paidText;
        protected EduTextView unpaidText;
        protected ImageView showIcon;
        protected ImageView feeCardIcon;
        protected ColorStateList absentTint;
        protected ColorStateList presentTint;
        protected ImageView paidIcon;
        protected ImageView editIcon;
        protected LinearLayout paidUnpaidLayout;
        protected LinearLayout unpaidLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.monthText = (EduTextView)itemView.findViewById(R.id.month);
            this.amountText = (EduTextView)itemView.findViewById(R.id.amount);
            this.paidText = (EduTextView)itemView.findViewById(R.id.paid);
            this.unpaidText = (EduTextView)itemView.findViewById(R.id.unpaid);
            this.showIcon = (ImageView)itemView.findViewById(R.id.ivShow);
            this.feeCardIcon = (ImageView)itemView.findViewById(R.id.ivFeeCard);
            this.paidIcon = (ImageView)itemView.findViewById(R.id.ivPaidIcon);
            this.editIcon = (ImageView)itemView.findViewById(R.id.ivEdit);
            this.paidUnpaidLayout = (LinearLayout)itemView.findViewById(R.id.llPaidUnpaid);
            this.unpaidLayout = (LinearLayout)itemView.findViewById(R.id.llUnpaid);
            this.absentTint = ContextCompat.getColorStateList(itemView.getContext(), R.color.absent);
            this.presentTint = ContextCompat.getColorStateList(itemView.getContext(), R.color.present);
        }


    }
}
