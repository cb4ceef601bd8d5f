/*
 * Shows activity posts in a RecyclerView, using two row layouts: posts whose activity_type is 6
 * get an event card and all others get a general card. The adapter keeps no list of its own; every
 * count, type lookup and bind reads the list from UpdateView, and the same UpdateView supplies the
 * home screen that row clicks use to open details, attachments, editors, links and the profile
 * dialog. getItemViewType and onBindViewHolder apply the same type test, so each holder can be
 * cast to the class that onCreateViewHolder built for that type. Approve and reject buttons appear
 * only when a HomeworkApprovalsPresenter was passed in; they collect a reason and send the new
 * status to it. Delete asks for confirmation, calls the API, slides the row out and then removes
 * it from the shared list.
 */
package com.bramebex.adapters;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.creation.AddMoreImage;
import com.bramebex.activities.creation.CreateActivity;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.ceologin.approvals.impli.HomeworkApprovalsPresenter;
import com.bramebex.common.EduApplication;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.player.YoutubePlayer;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.SimpleAnimatorListener;
import com.bramebex.utils.UiUtils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

/**
 * Any change to updateView.getAlmanacList() must be followed by the matching notify call, as the
 * delete path does, because the count and every bind read that list directly.
 */
public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the list, the home screen and the recycler; getItemCount returns zero rows and
     * onBindViewHolder binds nothing while it is null.
     */
    UpdateView updateView;
    /**
     * Null when the one-argument constructor is used, which keeps the approve/reject layout hidden
     * on every general row.
     */
    private HomeworkApprovalsPresenter approvalsPresenter;
    /**
     * Resolved from R.color.absent and R.color.present only in the two-argument constructor and
     * left at 0 otherwise; they are read only on rows where approvalsPresenter is set.
     */
    private int rejectColor, approveColor;
    /**
     * When true, the delete icon shows on every general row and confirmDelete goes ahead whatever
     * the log's is_delete flag is.
     */
    private boolean canManage;
    /**
     * Applies to all general rows at once; the edit icon it reveals opens AddMoreImage through
     * openAddMedia.
     */
    private boolean showEditIcon;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_DEFAULT = 2;

    /**
     * Both start at -1 and loadUserRole fills both from the same getRoleId call; userType is read
     * in the event branch, where a value of 5 hides the edit controls.
     */
    private int userRole = -1, userType = -1;

    public ActivityAdapter(UpdateView updateView) {
        this.updateView = updateView;
        loadUserRole();
    }

    /**
     * The colours are resolved against the home screen's context, so updateView must already
     * return a screen when this constructor runs.
     */
    public ActivityAdapter(UpdateView updateView, HomeworkApprovalsPresenter approvalsPresenter) {
        this.updateView = updateView;
        this.approvalsPresenter = approvalsPresenter;
        rejectColor = ContextCompat.getColor(updateView.getHomeScreen(), R.color.absent);
        approveColor = ContextCompat.getColor(updateView.getHomeScreen(), R.color.present);
        loadUserRole();
    }

    @Override
    public int getItemCount() {
        if (updateView == null) {
            return 0;
        }
        return updateView.getAlmanacList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The element is cast to ActivityLog, so every item in the almanac list has to be one.
        ActivityLog log = (ActivityLog) updateView.getAlmanacList().get(position);
        if (log.activity_type == 6) { // EVENT
            return TYPE_EVENT;
        }
        return TYPE_DEFAULT;
    }

    public void setShowEditIcon(boolean showEditIcon) {
        this.showEditIcon = showEditIcon;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (updateView == null) {
            return;
        }
        ActivityLog log = (ActivityLog) updateView.getAlmanacList().get(position);
        // This repeats the activity_type test from getItemViewType, which guarantees the cast to
        // EventHolder below matches the holder that onCreateViewHolder built.
        if (log.activity_type == 6) { // EVENT
            EventHolder eventHolder = (EventHolder) holder;
            // addMedia is reset to GONE first because holders are recycled; it is turned back on
            // only for an editable event that has no media.
            eventHolder.addMedia.setVisibility(View.GONE);
            eventHolder.title.setText(log.title);
            eventHolder.desc.setText(log.description.trim());
            eventHolder.dateStart.setText(log.event_start_date);
            eventHolder.dateEnd.setText(log.event_end_date);
            // The count badge appears only with two or more media items: one item hides it, three
            // items show "3".
            eventHolder.count.setVisibility(log.getLogMedias().size() > 1 ? View.VISIBLE : View.GONE);
            // An event with is_edit 1 shows the edit icon unless userType is 5; the add-media text
            // additionally needs the media list to be empty.
            if (userType != 5 && log.is_edit == 1) {
                eventHolder.edit.setVisibility(View.VISIBLE);
                if (log.getLogMedias().isEmpty()) {
                    eventHolder.addMedia.setVisibility(View.VISIBLE);
                }
            } else {
                eventHolder.edit.setVisibility(View.GONE);
            }
            eventHolder.count.setText(String.valueOf(log.getLogMedias().size()));
            // play is hidden before binding, and bindMediaPreview makes it visible again only for
            // a video.
            eventHolder.play.setVisibility(View.GONE);
            if (log.getLogMedias().size() > 0) {
                eventHolder.noPreview.setVisibility(View.GONE);
                bindMediaPreview(eventHolder.thumb, eventHolder.play, eventHolder.noPreview, log.getLogMedias().get(0));
            } else {
                eventHolder.noPreview.setVisibility(View.VISIBLE);
                // With no media, the placeholder background is shown together with the no-preview
                // label.
                eventHolder.thumb.setImageResource(R.drawable.blue_bg);
            }


            eventHolder.thumb.setOnClickListener(v -> openAttachments(log, v));
            eventHolder.edit.setOnClickListener(v -> openEditActivity(log, v));
            // Tapping add-media performs a click on the edit icon, so it reaches openEditActivity
            // along the same path as the icon.
            eventHolder.addMedia.setOnClickListener(v -> clickEditEvent(eventHolder, v));
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;

        // message is parsed as HTML below, which is why description newlines become <br> tags; it
        // stays empty when nothing belongs under the title.
        String message = "";

        // There are three cases: with a title, the description becomes the subtitle; with only a
        // description, that becomes the title and the subtitle is a generated "<type> posted by
        // <creator>" line; with neither, the generated line becomes the title.
        if (!TextUtils.isEmpty(log.title)) {
            viewHolder.title.setText(log.title);
            if (!TextUtils.isEmpty(log.getDescription())) message = log.getDescription().replaceAll("\n", "<br>");
        } else if (!TextUtils.isEmpty(log.getDescription())) {
            viewHolder.title.setText(log.getDescription());
            message = log.getActivityTypeName() + " posted by " + log.getCreated_by();
        } else {
            if (!TextUtils.isEmpty(log.getDescription())) message = log.getDescription().replaceAll("\n", "<br>");
            // In the third case, role ids 4 and 5 get the plain line, while other roles also get
            // class and section: class_name "5a" with section "B" gives "... for 5A-B", unless
            // class_name is empty or the text "null".
            if (updateView.getHomeScreen().userInfo.getRoleId() == 4 || updateView.getHomeScreen().userInfo.getRoleId() == 5) {
                viewHolder.title.setText(log.getActivityTypeName() + " posted by " + log.getCreated_by());
            } else {

                if (!TextUtils.isEmpty(log.class_name) && !log.class_name.equalsIgnoreCase("null")) {
                    viewHolder.title.setText(log.getActivityTypeName() + " posted by " + log.getCreated_by() + " for " + log.class_name.toUpperCase() + "-" + log.section_name);
                } else {
                    viewHolder.title.setText(log.getActivityTypeName() + " posted by " + log.getCreated_by());
                }
            }

        }

        Spanned spanMessage;
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older releases fall back to the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            spanMessage = Html.fromHtml(message);
        }

        viewHolder.subTitle.setText(spanMessage);
        if (log.getLogMedias().size() > 0) {
            viewHolder.attachment.setVisibility(View.VISIBLE);
            viewHolder.attachment.setText(String.valueOf(log.logMedias.size()));
        } else {
            viewHolder.attachment.setVisibility(View.GONE);
        }
        // Links in the subtitle are detected with mask 15 and routed to handleLinkClick; long
        // presses go to ignoreLinkLongClick, which returns false and so does not consume them.
        BetterLinkMovementMethod.linkify(15, viewHolder.subTitle).setOnLinkClickListener(this::handleLinkClick).setOnLinkLongClickListener(ActivityAdapter::ignoreLinkLongClick);
        viewHolder.ago.setText(log.getAgo_time());
        Context context = viewHolder.title.getContext();
        // Unread posts (read_status 0) get the unread colour; -1 is the ARGB int for opaque white,
        // which resets cards recycled from unread rows.
        if (log.getRead_status() == 0) {
            viewHolder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.activity_unread_color));
        } else {
            viewHolder.card.setCardBackgroundColor(-1);
        }
        ImageUtils.loadProfileImage(viewHolder.userPic, log.avatar);
        // formatDate returns an empty string for a missing or unparseable date, and that hides the
        // date view.
        String date = formatDate(log.created_date);
        if (TextUtils.isEmpty(date)) {
            viewHolder.date.setVisibility(View.GONE);
        } else {
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.date.setText(date);
        }

        bindClassSection(viewHolder, log);

        viewHolder.card.setOnClickListener(v -> onCardClick(log, viewHolder, v));

        // a click on the subtitle is passed on to the card
        viewHolder.subTitle.setOnClickListener(v -> clickCard(viewHolder, v));

        // Clears the slide-out offset that a delete animation leaves on the view, because this
        // holder may now be showing a different row.
        viewHolder.itemView.setTranslationX(0);
        // The delete icon shows when canManage is set, or when the log has is_delete 1 and the
        // viewer's role id is not 5; in every other case it is hidden.
        if (!canManage && (log.is_delete != 1 || updateView.getHomeScreen().userInfo.getRoleId() == 5)) {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }

        if (showEditIcon) {
            viewHolder.editIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.editIcon.setVisibility(View.GONE);
        }

        // confirmDelete checks canManage or is_delete again itself before doing anything.
        viewHolder.deleteIcon.setOnClickListener(v -> confirmDelete(log, context, viewHolder, v));
        viewHolder.editIcon.setOnClickListener(v -> openAddMedia(log, v));


        // status 1 = approved, 2 = rejected, 3 = pending
        if (approvalsPresenter != null && (log.status == 1 || log.status == 2 || log.status == 3)) {

            // A decided status shows only its own button, styled as a transparent coloured label;
            // a pending status shows both buttons filled, with white text.
            viewHolder.approveRejectLayout.setVisibility(View.VISIBLE);

            if (log.status == 2) {
                viewHolder.reject.setVisibility(View.VISIBLE);
                viewHolder.approve.setVisibility(View.GONE);
                viewHolder.reject.setText("Rejected");
                viewHolder.reject.setTextColor(rejectColor);
                viewHolder.reject.setBackgroundColor(Color.TRANSPARENT);
            } else if (log.status == 1) {
                viewHolder.reject.setVisibility(View.GONE);
                viewHolder.approve.setVisibility(View.VISIBLE);
                viewHolder.approve.setText("Approved");
                viewHolder.approve.setTextColor(approveColor);
                viewHolder.approve.setBackgroundColor(Color.TRANSPARENT);
            } else {
                viewHolder.reject.setVisibility(View.VISIBLE);
                viewHolder.approve.setVisibility(View.VISIBLE);
                viewHolder.reject.setText(R.string.reject);
                viewHolder.reject.setTextColor(Color.WHITE);
                viewHolder.reject.setBackgroundColor(rejectColor);
                viewHolder.approve.setText(R.string.approve);
                viewHolder.approve.setTextColor(Color.WHITE);
                viewHolder.approve.setBackgroundColor(approveColor);

            }

            // Both listeners are attached for every status but act only on pending (3), so tapping
            // an Approved or Rejected label does nothing.
            viewHolder.approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (log.status == 3) {
                        view.setClickable(false);
                        // Clicks stay blocked for 150 ms so a quick double tap cannot open two
                        // reason dialogs.
                        view.postDelayed(() -> view.setClickable(true), 150);
                        // The position is read when the click happens, not at bind time, so it
                        // reflects any shifts in the list since this row was bound.
                        showReasonDialog(viewHolder.progressBar, viewHolder.getAbsoluteAdapterPosition(), true);
                    }
                }

            });

            viewHolder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setClickable(false);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    }, 150);
                    if (log.status == 3) {
                        showReasonDialog(viewHolder.progressBar, viewHolder.getAbsoluteAdapterPosition(), false);
                    }
                }
            });
        } else {
            viewHolder.approveRejectLayout.setVisibility(View.GONE);
        }
        viewHolder.userPic.setOnClickListener(v -> openAvatarProfile(log, v));
    }


    /**
     * Opens the profile dialog for the post's avatar and creator from the home screen, after
     * dimming and disabling the tapped view.
     */
    private void openAvatarProfile(ActivityLog log, View v) {
        UiUtils.dimAndDisable(v);
        UiUtils.showProfileDialog(updateView.getHomeScreen(), log.avatar, log.created_by);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value other than TYPE_EVENT gets the general
        // layout.
        if (viewType == TYPE_EVENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mevent_items_row, parent, false);
            return new EventHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.malmanac_items_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holder for general posts; the root view of malmanac_items_row must be a CardView, because
     * itemView is cast to one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        EduTextView title, subTitle, ago, indiCircle, date, classTag;
        ImageView userPic, deleteIcon, editIcon;
        public CardView card;
        public ProgressBar progressBar;
        LinearLayout approveRejectLayout;
        EduTextView approve, reject, attachment;

        public ViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            title = itemView.findViewById(R.id.title);
            title.setTypeface(CustomTypeFace.getInstance(EduApplication.getContext()).boldTypeface);
            subTitle = itemView.findViewById(R.id.subTitle);
            ago = itemView.findViewById(R.id.ago);
            indiCircle = itemView.findViewById(R.id.indiCircle);
            userPic = itemView.findViewById(R.id.userPic);
            // indiCircle is hidden and userPic shown once here, and the bind code never changes
            // either of them.
            indiCircle.setVisibility(View.GONE);
            userPic.setVisibility(View.VISIBLE);
            userPic = itemView.findViewById(R.id.userPic);
            date = itemView.findViewById(R.id.date);
            classTag = itemView.findViewById(R.id.tvClass);

            deleteIcon = itemView.findViewById(R.id.ivDelete);
            editIcon = itemView.findViewById(R.id.ivEdit);
            attachment = itemView.findViewById(R.id.tvAttachment);
            progressBar = itemView.findViewById(R.id.mProgressBar);
            approve = itemView.findViewById(R.id.tvApprove);
            approveRejectLayout = itemView.findViewById(R.id.llApproveReject);
            reject = itemView.findViewById(R.id.tvReject);
            // A circle drawable tinted orange is set as the background of both the delete and edit
            // icons.
            Drawable background = AppCompactUtils.getTintedDrawable(itemView.getContext(), R.drawable.circle, R.color.orange);
            AppCompactUtils.setViewBackground(deleteIcon, background);
            AppCompactUtils.setViewBackground(editIcon, background);
        }
    }

    /**
     * Holder for activity_type 6 rows inflated from mevent_items_row; its views are looked up once
     * and kept in final fields.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {

        private final EduTextView title;
        private final EduTextView count;
        private final EduTextView dateEnd;
        private final EduTextView dateStart;
        private final ImageView thumb;
        private final EduTextView noPreview;
        private final EduTextView desc;
        private final ImageView play;
        private final ImageView edit;
        private final EduTextView addMedia;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            count = itemView.findViewById(R.id.tvCount);
            dateEnd = itemView.findViewById(R.id.tvDateEnd);
            dateStart = itemView.findViewById(R.id.tvDateStart);
            thumb = itemView.findViewById(R.id.ivThumb);
            noPreview = itemView.findViewById(R.id.tvNoPreview);
            desc = itemView.findViewById(R.id.tvDesc);
            play = itemView.findViewById(R.id.ivPlay);
            edit = itemView.findViewById(R.id.ivEdit);
            addMedia = itemView.findViewById(R.id.tvAddMedia);
        }
    }

    public interface OnItemDeleteListener {

    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it, with an optional reason of
     * up to 250 characters; the text is read from the input field in onPositive rather than in the
     * input callback.
     */
    private void showReasonDialog(ProgressBar progressBar, int adapterPosition, boolean isApprove) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(updateView.getHomeScreen())
                .cancelable(false).inputRange(0, 250)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Enter reason", "", true, (dialog, input) -> {

                })
                .negativeText(R.string.cancel);
        if (isApprove) {
            builder.positiveText(R.string.approve);
        } else {
            builder.positiveText(R.string.reject);
        }
        builder.onPositive((dialog, which) -> {
            EditText editText = dialog.getInputEditText();
            AppLog.log(editText.getText().toString());
            if (isApprove) {
                // Sends status 1 for approve or 2 for reject, the same values bind uses; an empty
                // field sends an empty string as the reason.
                approvalsPresenter.changeStatus(progressBar, adapterPosition, 1, editText.length() >= 1 ? editText.getText().toString() : "");
            } else
                approvalsPresenter.changeStatus(progressBar, adapterPosition, 2, editText.length() >= 1 ? editText.getText().toString() : "");
        }).show();
    }


    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy hh:mm a", so a time of 14:30:00 comes out as
     * 02:30 PM; null, empty or unparseable input returns an empty string.
     */
    public static String formatDate(String postDate) {
        Date currentDate = null;
        try {
            if (TextUtils.isEmpty(postDate)) {
                return "";
            }
            // Locale.ENGLISH keeps month names and the AM/PM marker in English regardless of the
            // device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentDate = simpleDateFormat.parse(postDate);
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
            return mSimpleDateFormat.format(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both constructors call this, so the home screen's userInfo must already be loaded when the
     * adapter is created.
     */
    private void loadUserRole() {
        userRole = updateView.getHomeScreen().userInfo.getRoleId();
        userType = updateView.getHomeScreen().userInfo.getRoleId();
    }

    /**
     * Opens ShowAttachments with the media list as the "images" extra; an event without media
     * ignores the tap.
     */
    private void openAttachments(ActivityLog log, View v) {
        if (log.getLogMedias().size() > 0) {
            updateView.getHomeScreen().startActivity(new Intent(updateView.getHomeScreen(), ShowAttachments.class)
                    .putExtra("images", log.logMedias));
        }
    }

    /**
     * Passes the log as the serialized "almanac" extra along with type 6 and isEdit true; request
     * code 2230 lets the home screen's result handling identify this editor.
     */
    private void openEditActivity(ActivityLog item, View v) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", item);
        UiUtils.dimAndDisable(v);
        updateView.getHomeScreen().startActivityForResult(new Intent(updateView.getHomeScreen(), CreateActivity.class).putExtra("type", 6).putExtra("isEdit", true).putExtras(bundle), 2230);
    }

    private static void clickEditEvent(EventHolder eventHolder, View v) {
        UiUtils.dimAndDisable(v);
        eventHolder.edit.performClick();
    }

    private static boolean ignoreLinkLongClick(TextView textView, String url) {
        return false;
    }

    private static void clickCard(ViewHolder viewHolder, View v) {
        viewHolder.card.performClick();
    }

    /**
     * Checks YouTube, video, audio and PDF in that order; the first match opens in the app and
     * returns true to claim the click, while false leaves the URL to BetterLinkMovementMethod.
     */
    private boolean handleLinkClick(TextView textView, String url) {
        if (YoutubePlayer.isYoutubeUrl(url)) {
            YoutubePlayer.showPlayer(updateView.getHomeScreen(), url);
            return true;
        } else if (PlayerActivity.isVideoFile(url)) {
            PlayerActivity.startPlayerForPath(updateView.getHomeScreen(), url);
            return true;
        } else if (AudioPlayer.isAudioFile(url)) {
            new AudioPlayer(updateView.getHomeScreen(), url).show();
            return true;
        } else if (PDFViewer.isPdf(url)) {
            PDFViewer.startFromUrl(updateView.getHomeScreen(), url);
            return true;
        }
        return false;
    }

    private void openActivityDetail(ActivityLog item) {
        updateView.callActivityDetail(item);
    }

    /**
     * Opening the detail is posted so it runs after this click has been handled. The post is
     * marked read after the screen has seen it unread, since the screen reports unread posts read;
     * read_status is set before notifyItemChanged so the rebind draws the read colour.
     */
    private void onCardClick(ActivityLog log, ViewHolder holder, View view) {
        AppCompactUtils.disableTemporarily(view);
        view.post(() -> {
            openActivityDetail(log);
            log.read_status = 1;
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
        });
    }

    /**
     * Fades the icon back in over 70 ms and blocks clicks for 200 ms, then starts AddMoreImage
     * with the media list, description and log id under request code 2000.
     */
    private void openAddMedia(ActivityLog log, View v) {
        v.setAlpha(0.5f);
        v.animate().alpha(1f).setDuration(70).start();
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 200);
        updateView.getHomeScreen().startActivityForResult(new Intent(updateView.getHomeScreen(), AddMoreImage.class)
                        .putExtra("images", log.logMedias)
                        .putExtra("description", log.description)
                        .putExtra("log_id", log.id),
                2000);
    }

    /**
     * Repeats the same permission rule as bind, then requires a connection before showing the
     * confirmation; nothing is sent to the server until Delete is tapped.
     */
    private void confirmDelete(ActivityLog log, Context context, ViewHolder viewHolder, View v) {
        AppCompactUtils.disableWithFade(v);
        if (!(canManage || log.is_delete == 1)) {
            return;
        }
        if (!Connectivity.isConnected(context)) {
            AppToast.showToastResIdOnUiThread(context, R.string.internet);
            return;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.delete_activity)
                .content(R.string.delete_activity_msg)
                .cancelable(true)
                .backgroundColor(ContextCompat.getColor(context, R.color.gray_737373))
                .positiveText("Delete")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        // Home screen events are disabled while the request runs and re-enabled at
                        // the start of the callback, whatever the result.
                        updateView.getHomeScreen().disableEvents();
                        ApiRequest.deleteActivity(context, updateView.getHomeScreen().userInfo, log.id, new ApiRequest.ApiRequestListener() {
                            @Override
                            public void result(boolean status, Object data) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                updateView.getHomeScreen().enableEvents();
                                if (status) {
                                    try {
                                        // The response is parsed as a JSON string with a boolean
                                        // "success"; a parse error or missing key lands in the
                                        // catch and shows the generic error, while success false
                                        // shows the server's "message".
                                        JSONObject jsonObject = new JSONObject((String) data);
                                        if (jsonObject.getBoolean("success")) {
                                            // slide the row out, then drop it from the list
                                            viewHolder.itemView.animate().translationX(-viewHolder.itemView.getWidth()).setListener(new SimpleAnimatorListener() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // The position is read when the 300 ms slide ends;
                                                    // the item leaves the shared list before
                                                    // notifyItemRemoved, and the whole remaining range
                                                    // is rebound afterwards.
                                                    updateView.getAlmanacList().remove(viewHolder.getAbsoluteAdapterPosition());
                                                    notifyItemRemoved(viewHolder.getAbsoluteAdapterPosition());
                                                    notifyItemRangeChanged(0, updateView.getAlmanacList().size());
                                                    // Removing the last item swaps the list for the
                                                    // no-record view.
                                                    if (updateView.getAlmanacList().size() == 0) {
                                                        updateView.setNoRecordVisibility(View.VISIBLE);
                                                        updateView.getRecyclerView().setVisibility(View.GONE);
                                                    }
                                                }
                                            }).setDuration(300).start();
                                        } else {
                                            AppToast.showToastTextOnUiThread(context, jsonObject.getString("message"));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppToast.showToastResIdOnUiThread(context, R.string.internet_error);
                                    }
                                } else {
                                    AppToast.showToastResIdOnUiThread(context, R.string.internet_error);
                                }

                            }
                        });
                    }
                })
                .negativeText("Cancel")
                .show();
    }

    /**
     * Joins class and section with a space and skips either one when it is empty or the text
     * "null": "5" and "null" give "5", and the tag hides when both are skipped.
     */
    private void bindClassSection(ViewHolder viewHolder, ActivityLog log) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(log.getClass_name()) && !log.getClass_name().equalsIgnoreCase("null")) {
            stringBuilder.append(log.class_name);
        }
        if (!TextUtils.isEmpty(log.getSection_name()) && !log.getSection_name().equalsIgnoreCase("null")) {
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(log.getSection_name());
        }

        if (TextUtils.isEmpty(stringBuilder.toString())) {
            viewHolder.classTag.setVisibility(View.GONE);
        } else {
            viewHolder.classTag.setVisibility(View.VISIBLE);
            viewHolder.classTag.setText(stringBuilder.toString());
        }
    }

    // media type 1 is an image, 3 a video
    private void bindMediaPreview(ImageView thumb, ImageView play, EduTextView noPreview, LogMedia logMedia) {
        // For images, the full path loads while the thumbnail (or the path again when there is no
        // thumbnail) is requested at the same time as a quick preview, both sized to the view's
        // current width and height.
        if (logMedia.mediaType == 1 && !TextUtils.isEmpty(logMedia.getPath())) {
            Glide.with(thumb).load(logMedia.getPath()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.blue_bg).error(R.drawable.blue_bg).override(thumb.getWidth(), thumb.getHeight())).thumbnail(Glide.with(thumb.getContext().getApplicationContext()).load(TextUtils.isEmpty(logMedia.getThumb()) ? logMedia.getPath() : logMedia.getThumb()).apply(new RequestOptions().centerCrop().error(R.drawable.blue_bg).override(thumb.getWidth(), thumb.getHeight()))).into(thumb);
        } else if (logMedia.mediaType == 3) {
            // For videos, the play overlay shows and only the thumbnail loads; without a
            // thumbnail, any pending Glide request is cleared so a recycled view cannot receive an
            // old image.
            play.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(logMedia.getThumb())) {
                Glide.with(thumb).load(logMedia.getThumb()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.blue_bg).error(R.drawable.blue_bg).override(thumb.getWidth(), thumb.getHeight())).into(thumb);
            } else {
                Glide.with(thumb).clear(thumb);
                thumb.setImageResource(R.drawable.blue_bg);
            }
        } else {
            // Any other media type, or an image without a path, gets the plain background.
            noPreview.setVisibility(View.GONE);
            thumb.setImageResource(R.drawable.blue_bg);
        }
    }
}
