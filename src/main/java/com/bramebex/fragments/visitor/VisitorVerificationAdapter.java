/*
 * Lists the visitors matched by an OTP, read through VisitorView.getOtpVisitors, as rows with a
 * photo, a three-line text block and a verify button. Tapping the button on an unverified row
 * passes the visitor, the tapped view and this adapter to VisitorView.onVisitorVerify; taps on
 * verified rows do nothing. With no VisitorView the list has zero rows.
 */
package com.bramebex.fragments.visitor;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.visitor.impli.VisitorView;
import com.bramebex.models.Visitor;
import com.bramebex.utils.ImageUtils;

public class VisitorVerificationAdapter extends RecyclerView.Adapter<VisitorVerificationAdapter.ViewHolder> {

    private VisitorView visitorView;

    public VisitorVerificationAdapter(VisitorView visitorView) {
        this.visitorView = visitorView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mverify_visitor_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (visitorView == null)
            return;

        // Items are cast to Visitor, so the list must hold only Visitor objects.
        Visitor visitor = (Visitor) visitorView.getOtpVisitors().get(position);
        ImageUtils.loadProfileImage(holder.avatar, visitor.photo);
        StringBuilder subHeading = new StringBuilder("Date : " + visitor.visiting_date + "\n");
        if (!TextUtils.isEmpty(visitor.in_time)) {
            subHeading.append("In - " + visitor.in_time);
        }
        // is_verified 0 means unverified; any other value shows the verified state.
        if (visitor.is_verified == 0) {
            holder.verifyButton.setText(R.string.verify);
            holder.verifyButton.setBackground(holder.verifyBackground);
        } else {
            holder.verifyButton.setText(R.string.verified);
            holder.verifyButton.setBackground(holder.verifiedBackground);
            if (!TextUtils.isEmpty(visitor.in_time)) {
                subHeading.append(", ");
            }
            if (!TextUtils.isEmpty(visitor.out_time)) {
                subHeading.append("Out - " + visitor.out_time);
            }
        }
        // The text block is the name, then the mobile number in blue, then the date line in gray,
        // each on its own line.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(visitor.name);
        spannableString.append("\n");
        SpannableString mobileNo = new SpannableString(visitor.mobile_no);
        mobileNo.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mobileNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(mobileNo);
        spannableString.append("\n");
        SpannableString dateString = new SpannableString(subHeading.toString());
        // The gray is resolved with the home screen activity as the context.
        dateString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(visitorView.getHomeScreen(), R.color.gray_767676)), 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(dateString);
        holder.nameText.setText(spannableString);
        // Reassigned on every bind so a recycled row acts on the visitor it now shows.
        holder.verifyButton.setOnClickListener(v -> onVerifyClick(visitor, v));
    }

    private void onVerifyClick(Visitor visitor, View v) {
        if (visitor.is_verified == 0) {
            visitorView.onVisitorVerify(v, visitor, this);
        }
    }

    @Override
    public int getItemCount() {
        return visitorView == null ? 0 : visitorView.getOtpVisitors().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        EduTextView nameText, verifyButton;
        ImageView avatar;
        /**
         * Both backgrounds are built once per holder and swapped during binding according to
         * verified state.
         */
        private Drawable verifiedBackground, verifyBackground;

        public ViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            nameText = (EduTextView) itemView.findViewById(R.id.tvName);
            verifyButton = (EduTextView) itemView.findViewById(R.id.tvVerify);
            // Verified rows use the present color, and rows still awaiting verification use
            // orange.
            verifiedBackground = ImageUtils.tintDrawable(itemView.getContext(), R.drawable.round_corner_rectangle, R.color.present);
            verifyBackground = ImageUtils.tintDrawable(itemView.getContext(), R.drawable.round_corner_rectangle, R.color.orange);
        }
    }
}
