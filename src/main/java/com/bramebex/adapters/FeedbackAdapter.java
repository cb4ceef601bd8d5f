/*
 * Renders a feedback conversation as chat bubbles, reading FeedbackData items and the current user
 * from SchoolFeedbackView on every bind. Messages whose user_id differs from the current user
 * appear as left-aligned incoming bubbles with author, role, avatar and a reply button; the user's
 * own messages appear as right-aligned outgoing bubbles labelled "You". A message with logMedia
 * gets an inline attachment marker, and tapping its bubble opens ShowAttachments. Tapping reply or
 * the avatar calls back into SchoolFeedbackView, and tapped views are briefly disabled for 150 ms.
 */
package com.bramebex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.feedback.SchoolFeedbackView;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.FeedbackData;
import com.bramebex.utils.ImageUtils;

import java.util.ArrayList;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    private SchoolFeedbackView feedbackView;

    public FeedbackAdapter(SchoolFeedbackView feedbackView) {
        this.feedbackView = feedbackView;
    }

    /**
     * Zero rows when no view is attached; onBindViewHolder checks the same condition before
     * reading the list.
     */
    @Override
    public int getItemCount() {
        return (feedbackView == null) ? 0 : feedbackView.getFeedbackList().size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        if (feedbackView == null) {
            return;
        }
        final FeedbackData feedbackData = (FeedbackData) feedbackView.getFeedbackList().get(pos);
        Spanned spanned = null;
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
        // single-argument form; a null or empty msg becomes "" so fromHtml always gets a string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(!TextUtils.isEmpty(feedbackData.msg)?feedbackData.msg:"", Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(!TextUtils.isEmpty(feedbackData.msg)?feedbackData.msg:"");
        }

        if (feedbackData.logMedia != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
            // The line break is added only after non-empty text, so an attachment-only message
            // starts directly with the icon.
            if (spanned.length() > 0) {
                spannableStringBuilder.append("\n");
            }
            // Three spaces act as placeholder characters that the ImageSpan draws over; msg "Hi"
            // gives "Hi\n   " of length 6, so the span covers 3 to 6.
            spannableStringBuilder.append("   ");
            Drawable attachmentDrawable = ContextCompat.getDrawable(ViewHolder.getDescriptionView(holder).getContext(), R.drawable.attachment);
            // Bounds are set from the intrinsic size because an ImageSpan draws its drawable
            // within its bounds.
            attachmentDrawable.setBounds(0, 0, attachmentDrawable.getIntrinsicWidth(), attachmentDrawable.getIntrinsicHeight());
            spannableStringBuilder.setSpan(new ImageSpan(attachmentDrawable), spannableStringBuilder.length() - 3, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The label is scaled to 85% and tinted a fixed color so it reads as secondary to the
            // message text.
            SpannableString spannableString = new SpannableString(" Attachment");
            spannableString.setSpan(new RelativeSizeSpan(0.85f), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, spannableString.length(), 0);
            spannableStringBuilder.append(spannableString);

            ViewHolder.getDescriptionView(holder).setText(spannableStringBuilder);
        } else {
            ViewHolder.getDescriptionView(holder).setText(spanned);
        }
        ViewHolder.getDateView(holder).setText(feedbackData.feedback_created_date);
        // The reply icon is hidden first and shown again only for others' messages when not
        // loading, because a recycled holder keeps its last visibility.
        ViewHolder.getReplyView(holder).setVisibility(View.GONE);
        if (feedbackData.user_id != feedbackView.getUserInfo().getUserId()) {
            // The student name is appended only when the viewer's role id is not 5, the author's
            // role_id is 5 and student_name is non-empty.
            if (feedbackView.getUserInfo().getRoleId() != 5 && feedbackData.role_id == 5 && !TextUtils.isEmpty(feedbackData.student_name)) {
                ViewHolder.getCreatedByView(holder).setText(feedbackData.createdBy + "\nStudent Name: " + feedbackData.student_name);
            } else {
                ViewHolder.getCreatedByView(holder).setText(feedbackData.createdBy);
            }
            // While the view is loading, the avatar is hidden and the reply icon stays hidden;
            // otherwise both show and the avatar image is loaded.
            if (feedbackView.isLoading()) {
                ViewHolder.getAvatarView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getReplyView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAvatarView(holder).setVisibility(View.VISIBLE);
                ImageUtils.loadCircleImage(ViewHolder.getAvatarView(holder), feedbackData.avatar, 200);
            }
            ViewHolder.getRoleView(holder).setVisibility(View.VISIBLE);
            ViewHolder.getRoleView(holder).setText(feedbackData.role);
            ((RelativeLayout.LayoutParams) ViewHolder.getBubbleLayout(holder).getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ViewHolder.getBubbleLayout(holder).setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
            // Incoming bubbles get 4.2 times the base padding on the left; with a 10 px base that
            // is 42 px left and 10 px on the other sides. Outgoing bubbles mirror this on the
            // right.
            ViewHolder.getBubbleLayout(holder).setPadding((int)(ViewHolder.getPadding(holder)*4.2), ViewHolder.getPadding(holder), ViewHolder.getPadding(holder), ViewHolder.getPadding(holder));
        } else {
            ViewHolder.getCreatedByView(holder).setText("You");
            ViewHolder.getAvatarView(holder).setVisibility(View.GONE);
            ViewHolder.getRoleView(holder).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) ViewHolder.getBubbleLayout(holder).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ViewHolder.getBubbleLayout(holder).setBackgroundResource(R.drawable.shape_bg_outgoing_bubble);
            ViewHolder.getBubbleLayout(holder).setPadding(ViewHolder.getPadding(holder), ViewHolder.getPadding(holder), (int)(ViewHolder.getPadding(holder)*4.2), ViewHolder.getPadding(holder));
        }

        // The paper line appears only for messages not addressed to the current user, and then
        // only when paperName or sent_to is non-empty; with both empty it stays hidden.
        if (feedbackData.to_user_id != feedbackView.getUserInfo().getUserId()) {
            ViewHolder.getPaperView(holder).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(feedbackData.paperName) && !TextUtils.isEmpty(feedbackData.sent_to)) {
                ViewHolder.getPaperView(holder).setText("Paper: " + feedbackData.paperName + ", Send To: " + feedbackData.sent_to);
            } else if (!TextUtils.isEmpty(feedbackData.paperName)) {
                ViewHolder.getPaperView(holder).setText("Paper: " + feedbackData.paperName);
            } else if (!TextUtils.isEmpty(feedbackData.sent_to)) {
                ViewHolder.getPaperView(holder).setText("Send To: " + feedbackData.sent_to);
            } else {
                ViewHolder.getPaperView(holder).setVisibility(View.GONE);
            }
        } else {
            ViewHolder.getPaperView(holder).setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so a recycled holder acts on this position's
        // message.
        ViewHolder.getBubbleLayout(holder).setOnClickListener(v -> onAttachmentClicked(feedbackData, holder, v));

        ViewHolder.getAvatarView(holder).setOnClickListener(v -> onAvatarClicked(feedbackData, v));

        ViewHolder.getReplyView(holder).setOnClickListener(v -> onReplyClicked(feedbackData, v));
    }


    /**
     * Disables and dims the reply icon for 150 ms to absorb repeated taps, then hands the message
     * to addFeedbackItem.
     */
    private void onReplyClicked(FeedbackData feedbackData, View v) {
        v.setClickable(false);
        v.setAlpha(0.5f);
        v.postDelayed(() -> restoreClickable(v),150);
        feedbackView.addFeedbackItem(feedbackData);
    }

    private static void restoreClickable(View v) {
        v.setClickable(true);
        v.setAlpha(1);
    }

    private void onAvatarClicked(FeedbackData feedbackData, View v) {
        feedbackView.showMessage(feedbackData.avatar, feedbackData.createdBy);
    }

    /**
     * Bubble taps on messages without logMedia do nothing. The single attachment is wrapped in a
     * list under "images" with is_feedback set to true. The result goes back to the host Activity
     * under request code 10112, and the cast requires feedbackView's context to be an Activity.
     */
    private void onAttachmentClicked(FeedbackData feedbackData, ViewHolder holder, View v) {
        if (feedbackData.logMedia == null) {
            return;
        }
        ViewHolder.getBubbleLayout(holder).setClickable(false);
        ViewHolder.getBubbleLayout(holder).setAlpha(0.5f);
        ViewHolder.getBubbleLayout(holder).postDelayed(() -> restoreBubble(holder),150);

        ArrayList attachments = new ArrayList<>();
        attachments.add(feedbackData.logMedia);

        ((Activity) feedbackView.getContext()).startActivityForResult(new Intent(feedbackView.getContext(), ShowAttachments.class)
                .putExtra("images", attachments)
                .putExtra("is_feedback", true), 10112);
    }

    /**
     * Undoes the 150 ms disable so the bubble can be tapped again.
     */
    private static void restoreBubble(ViewHolder holder) {
        ViewHolder.getBubbleLayout(holder).setClickable(true);
        ViewHolder.getBubbleLayout(holder).setAlpha(1);
    }

    @Override
    public FeedbackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mschool_feedback_row, parent, false);
        return new FeedbackAdapter.ViewHolder(view);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private EduTextView descriptionView;
        private ImageView avatarView;
        private ImageView replyView;
        /**
         * Base padding from dimen size_5, used on every side of the bubble and multiplied by 4.2
         * on the tail side.
         */
        private int padding;
        private RelativeLayout bubbleLayout;
        private EduTextView roleView;
        private EduTextView createdByView;
        private EduTextView dateView;
        private EduTextView paperView;

        public ViewHolder(View itemView) {
            super(itemView);
            padding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);
            descriptionView = (EduTextView) itemView.findViewById(R.id.description);
            dateView = (EduTextView) itemView.findViewById(R.id.tvDate);
            roleView = (EduTextView) itemView.findViewById(R.id.tvRole);
            createdByView = (EduTextView) itemView.findViewById(R.id.tvCreatedBy);
            paperView = (EduTextView) itemView.findViewById(R.id.tvPaper);
            bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.rlComment);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
            replyView = (ImageView) itemView.findViewById(R.id.ivReply);
            // Bubble width is fixed at 70% of the screen width; on a 1080 px screen that is 756
            // px.
            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            bubbleLayout.getLayoutParams().width = (int) (width * 0.7);
        }

        /**
         * The static accessors give the adapter access to the holder's private views.
         */
        static EduTextView getDescriptionView(FeedbackAdapter.ViewHolder holder) {
            return holder.descriptionView;
        }

        static ImageView getAvatarView(FeedbackAdapter.ViewHolder holder) {
            return holder.avatarView;
        }

        static ImageView getReplyView(FeedbackAdapter.ViewHolder holder) {
            return holder.replyView;
        }

        static int getPadding(FeedbackAdapter.ViewHolder holder) {
            return holder.padding;
        }

        static RelativeLayout getBubbleLayout(FeedbackAdapter.ViewHolder holder) {
            return holder.bubbleLayout;
        }

        static EduTextView getCreatedByView(FeedbackAdapter.ViewHolder holder) {
            return holder.createdByView;
        }

        static EduTextView getDateView(FeedbackAdapter.ViewHolder holder) {
            return holder.dateView;
        }

        static EduTextView getPaperView(FeedbackAdapter.ViewHolder holder) {
            return holder.paperView;
        }

        static EduTextView getRoleView(FeedbackAdapter.ViewHolder holder) {
            return holder.roleView;
        }
    }
}
