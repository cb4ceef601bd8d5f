/*
 * Lists approval requests from an ApprovalView and lets the user approve or reject each one with
 * an optional reason. Tapping approve or reject on a request whose status is still empty opens a
 * non-cancelable MaterialDialog that accepts up to 250 characters. Submitting it passes the row's
 * progress bar, its bound position and the reason to the view's showApproveDialog or
 * showRejectDialog. Rows whose media has a path show an attachment link that opens ShowAttachments
 * with that single item.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.R;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.ceologin.approvals.impli.ApprovalView;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.Approval;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class ApprovalsAdapter extends RecyclerView.Adapter<ApprovalsAdapter.ViewHolder> {

    /**
     * The colors are resolved once in the constructor from the view's home screen, which supplies
     * the Context.
     */
    ApprovalView approvalView;
    int absentColor;
    int presentColor;


    //A custom adapter to set the items
    public ApprovalsAdapter(ApprovalView approvalView) {

        this.approvalView = approvalView;

        absentColor = ContextCompat.getColor(approvalView.getHomeScreen(), R.color.absent);
        presentColor = ContextCompat.getColor(approvalView.getHomeScreen(), R.color.present);

    }
    //----------------------Functions--------------------------------------------------------

    private void showReasonDialog(final ProgressBar progressBar, final int position, final boolean approve) {
        // cancelable(false) lets the dialog close only through its buttons. The third input
        // argument allows empty text, and the input callback is empty because the text is read in
        // onReasonSubmitted.
        MaterialDialog.Builder reasonDialog = new MaterialDialog.Builder(approvalView.getHomeScreen()).cancelable(false)
                .inputRange(0, 250).inputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Enter reason", "", true,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        })
                .negativeText(R.string.cancel);

        // Only the positive label differs here; the submit path branches on the same approve flag.
        if (approve) {
            reasonDialog.positiveText(R.string.approve);
        } else {
            reasonDialog.positiveText(R.string.reject);
        }

        reasonDialog.onPositive((dialog, which) -> onReasonSubmitted(approve, progressBar, position, dialog, which))
                .show();
    }

    /**
     * An empty input sends "" as the reason. The text is not trimmed, so input of only spaces is
     * passed on as typed.
     */
    private void onReasonSubmitted(boolean approve, ProgressBar progressBar, int position, MaterialDialog dialog, DialogAction which) {
        final EditText reasonEt = dialog.getInputEditText();
        AppLog.log(reasonEt.getText().toString());

        if (approve) {
            approvalView.showApproveDialog(progressBar, position, reasonEt.length() >= 1 ?
                    reasonEt.getText().toString() : "");
        } else {
            approvalView.showRejectDialog(progressBar, position, reasonEt.length() >= 1 ?
                    reasonEt.getText().toString() : "");
        }
    }

    /**
     * A non-empty status means the request is already decided, so nothing opens. Otherwise the
     * icon ignores clicks for 150 ms, so a quick second tap cannot open a second dialog.
     */
    private void onApproveClick(Approval approval, ViewHolder holder, int position, View view) {
        if (!TextUtils.isEmpty(approval.status)) {
            return;
        }

        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                //stuff that updates ui
                view.setClickable(true);
            }
        }, 150);

        showReasonDialog(holder.progressBar, position, true);

    }

    /**
     * Same flow as approve, except the 150 ms click lock is applied before the status check, so it
     * also happens on decided requests.
     */
    private void onRejectClick(Approval approval, ViewHolder holder, int position, View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                //stuff that updates ui
                view.setClickable(true);
            }
        }, 150);


        if (!TextUtils.isEmpty(approval.status)) {
            return;
        }

        showReasonDialog(holder.progressBar, position, false);
    }

    /**
     * The single logMedia is wrapped in a list because ShowAttachments receives an "images" list
     * extra. The link is dimmed before the activity starts.
     */
    private void onAttachmentClick(Approval approval, View v) {
        if (approval.logMedia != null) {
            ArrayList<LogMedia> medias = new ArrayList<>();
            medias.add(approval.logMedia);

            UiUtils.dimAndDisable(v);
            approvalView.getHomeScreen().startActivity(new Intent(approvalView.getHomeScreen(),
                    ShowAttachments.class).putExtra("images", medias));
        }
    }


    //--------------Methods & Interface methods----------------------------------------------

    @NonNull
    @Override
    public ApprovalsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mapprovals_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (approvalView == null) {
            return;
        }

        final Approval approval = (Approval) approvalView.getApprovalList().get(position);

        holder.nameText.setText(approval.name);

        // A reason equal to the text "null", in any case, counts as no reason. For example, reason
        // "Sick" and request_for "Leave" display as "Reason: Sick", a line break, then "Leave".
        if (!TextUtils.isEmpty(approval.reason) && !approval.reason.equalsIgnoreCase("null")) {
            holder.requestForText.setText(TextUtils.concat("Reason: ",approval.reason, "\n",approval.request_for));
        } else {
            holder.requestForText.setText(approval.request_for);
        }
        
        holder.agoText.setText("Applied Date : " + approval.apply_date);
        // Hidden when there is no media or its path is empty, so the link only shows when
        // onAttachmentClick has something to open.
        holder.attachmentText.setVisibility(approval.logMedia == null || TextUtils.isEmpty(approval.logMedia.path) ? View.GONE : View.VISIBLE);

        // The position passed on is the one from this bind, not read again at click time.
        holder.approveIcon.setOnClickListener(v -> onApproveClick(approval, holder, position, v));
        holder.rejectIcon.setOnClickListener(v -> onRejectClick(approval, holder, position, v));
        holder.attachmentText.setOnClickListener(v -> onAttachmentClick(approval, v));
    }

    @Override
    public int getItemCount() {
        return approvalView == null ? 0 : approvalView.getApprovalList().size();
    }

    //a view holder to set the view and retain for better performance
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        /**
         * Passed with the position to the view's approve and reject dialogs.
         */
        protected ProgressBar progressBar;
        protected EduTextView nameText;
        protected EduTextView requestForText;
        protected EduTextView agoText;
        protected EduTextView attachmentText;
        protected ImageView approveIcon;
        protected ImageView rejectIcon;


        public ViewHolder(View v) {
            super(v);
            rootView = v;
            progressBar = v.findViewById(R.id.progress);
            nameText = v.findViewById(R.id.tvName);
            requestForText = v.findViewById(R.id.tvRequestFor);
            agoText = v.findViewById(R.id.tvAgo);
            attachmentText = v.findViewById(R.id.tvAttachment);
            approveIcon = v.findViewById(R.id.ivApprove);
            rejectIcon = v.findViewById(R.id.ivReject);
        }
    }
}
