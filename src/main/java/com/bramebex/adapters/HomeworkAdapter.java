/*
 * Lists homework attachments (ActivityLog) taken from CreateHomeworkView. A row shows
 * HTML-rendered description text whose links may open in-app players, a date and "ago" text, a
 * preview of the first media item, an attachment count, an audience label, and reupload and delete
 * controls. Logs with status -1 offer reupload, which asks createView to remove the row, and a
 * long-press dialog deletes the log from the database and the list. The delete icon appears only
 * when the log allows deletion and a listener is present. Every optional view is reset at the
 * start of a bind because holders are recycled.
 */
package com.bramebex.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.creation.CreateHomeworkView;
import com.bramebex.constants.SourceType;
import com.bramebex.customViews.EduTextView;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.player.YoutubePlayer;
import com.bramebex.utils.ImageUtils;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.ViewHolder> {

    @Override
    public int getItemCount() {
        // Returns 0 when no view is attached, and onBindViewHolder checks the same way.
        return createView == null ? 0 : createView.getAttachments().size();
    }

    CreateHomeworkView createView;

    private OnItemDeleteListener deleteListener;

    @Override
    public void onBindViewHolder(ViewHolder holder, int positionInt) {
        if (createView == null) return;
        final ActivityLog log = (ActivityLog) createView.getAttachments().get(positionInt);
        // Resets state left by a recycled holder: progress, delete and audience views are hidden
        // and any swipe translation is undone. Later steps only switch these back on.
        holder.progressView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.itemView.setTranslationX(0);
        holder.forView.setVisibility(View.GONE);

        // Newlines become <br> so line breaks survive HTML parsing: "a\nb" becomes "a<br>b". A
        // null description becomes "".
        String description = TextUtils.isEmpty(log.getDescription()) ? "" : log.getDescription().replaceAll("\n", "<br>");
        // The mode-taking overload needs API 24 (N), and older devices use the legacy overload.
        Spanned sp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(description);
        holder.descriptionView.setText(sp);
        holder.descriptionView.setVisibility(TextUtils.isEmpty(log.getDescription()) ? View.GONE : View.VISIBLE);
        // Link taps go to handleLink. Long presses return false, so the library's default
        // long-press handling still runs.
        BetterLinkMovementMethod.linkify(15, holder.descriptionView)
                .setOnLinkClickListener((v, url) -> handleLink(v, url))
                .setOnLinkLongClickListener((v, url) -> ignoreLink(v, url));

        if (log.created_date != null && !TextUtils.isEmpty(log.created_date)) {
            // The formatted created date is shown before the relative time, separated by three
            // spaces.
            holder.agoView.setText(ActivityAdapter.formatDate(log.created_date) + "   " + log.getAgo_time());
        } else {
            holder.agoView.setText(log.getAgo_time());
        }

        int docCount = log.getLogMedias().size();
        if (docCount > 0) {
            Context context = holder.thumbView.getContext();
            holder.thumbView.setVisibility(View.VISIBLE);
            // Only the first media item is previewed, and the rest are reported through the count
            // label.
            LogMedia log1 = log.getLogMedias().get(0);
            if (log1.getSourceType() == SourceType.LOCAL) {
                // Media types 4 and 2 show a static icon (ic_file for 4, ic_audio for 2) instead
                // of loading their content.
                if (log1.getMediaType() == 4 || log1.getMediaType() == 2) {
                    Glide.with(context.getApplicationContext())
                            .load(log1.getMediaType() == 4 ? R.drawable.ic_file : R.drawable.ic_audio)
                            .apply(new RequestOptions().fitCenter()
                                    .dontAnimate()).into(holder.thumbView);
                } else {
                    // The target is the screen width minus twice size_45. For example, 1080 - 2 ×
                    // 120 = 840 px, which matches the height set in ViewHolder.
                    int measuredWidth = context.getResources().getDisplayMetrics().widthPixels - holder.thumbView.getContext().getResources().getDimensionPixelSize(R.dimen.size_45) * 2;
                    // A local path is loaded directly. thumbnail(0.5f) first shows the same image
                    // at half resolution.
                    Glide.with(context.getApplicationContext()).load(log1.getPath())
                            .apply(new RequestOptions().centerCrop().dontAnimate().override(measuredWidth, measuredWidth).placeholder(R.drawable.image_placeholder))
                            .thumbnail(0.5f)
                            .into(holder.thumbView);
                }
            } else {
                if (log1.getMediaType() == 4 || log1.getMediaType() == 2) {
                    Glide.with(context.getApplicationContext())
                            .load(log1.getMediaType() == 4 ? R.drawable.ic_file : R.drawable.ic_audio)
                            .apply(new RequestOptions().fitCenter()
                                    .dontAnimate()).into(holder.thumbView);
                } else {
                    int measuredWidth = context.getResources().getDisplayMetrics().widthPixels - holder.thumbView.getContext().getResources().getDimensionPixelSize(R.dimen.size_45) * 2;
                    holder.thumbView.setVisibility(View.VISIBLE);
                    // Remote media goes through ImageUtils, which is given both the thumb and the
                    // full path at the same target width.
                    ImageUtils.loadImageWithThumbnail(holder.thumbView
                            , log1.getThumb()
                            , log1.getPath(), measuredWidth);
                }
            }

            // The label appears only for two or more items, so 3 items show "3 Attachments".
            if (docCount > 1) {
                holder.countView.setText(docCount + " Attachments");
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
            }

        } else {
            holder.countView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.GONE);
        }

        // Status -1 marks a log that needs reupload, and the click handler checks it again before
        // acting.
        if (log.getStatus() == -1) {
            holder.reuploadView.setVisibility(View.VISIBLE);
            holder.reuploadView.setOnClickListener(v -> onReuploadClick(log, holder, v));
        } else {
            holder.reuploadView.setVisibility(View.GONE);
        }


        holder.rootView.setOnClickListener(v -> onItemClick(log, v));
        holder.rootView.setOnLongClickListener(v -> onItemLongClick(log, holder, v));

        // The label is shown only for activity_type 1 with notice_for other than 1. An explicit
        // send_to_user name wins; otherwise notice_for 5 shows Parents and any other value shows
        // Teachers.
        if (log.activity_type == 1 && log.notice_for != 1) {
            holder.forView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(log.send_to_user))
                holder.forView.setText(" For " + log.send_to_user);
            else if (log.notice_for == 5)
                holder.forView.setText(" For " + "Parents");
            else
                holder.forView.setText(" For " + "Teachers");
        }

        if (log.is_delete == 1 && deleteListener != null) {
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            private static void restoreClickable(View v) {
                v.setClickable(true);
            }

            @Override
            public void onClick(View v1) {
                // Does nothing without a listener, even though the listener is registered on every
                // bind.
                if (deleteListener == null) return;
                // Gives a short fade as feedback, and blocks clicks for 200 ms so that a double
                // tap does not send two deletes.
                v1.setAlpha(0.5f);
                v1.animate().alpha(1f).setDuration(70).start();
                v1.setClickable(false);
                v1.postDelayed(() -> restoreClickable(v1), 200);
                // Passes the holder's current adapter position, not the position captured at bind
                // time, so earlier removals do not shift the target.
                deleteListener.onItemDelete(holder, holder.getAbsoluteAdapterPosition(), log);
            }
        });
    }

    /**
     * Tries YouTube, then video files, then audio files, and returns true once one opens.
     * Returning false leaves the link to the default handling.
     */
    private boolean handleLink(TextView view1, String url) {
        if (YoutubePlayer.isYoutubeUrl(url)) {
            YoutubePlayer.showPlayer(createView.getActivity(), url);
            return true;
        }
        if (PlayerActivity.isVideoFile(url)) {
            PlayerActivity.startPlayerForPath(createView.getActivity(), url);
            return true;
        }
        if (AudioPlayer.isAudioFile(url)) {
            new AudioPlayer(createView.getActivity(), url).show();
            return true;
        }

        return false;
    }

    private static boolean ignoreLink(TextView view1, String url) {
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mhomework_row, parent, false);
        return new ViewHolder(v);
    }

    private void onReuploadClick(ActivityLog log, ViewHolder holder, View v) {
        if (log.getStatus() == -1) {
            // Removal uses the current position, because rows may have shifted since bind.
            createView.removeAttachment(holder.getAbsoluteAdapterPosition());
        }
    }

    private void onItemClick(ActivityLog log, View v) {
        createView.sendLog(log);
    }

    private boolean onItemLongClick(ActivityLog log, ViewHolder holder, View view) {
        // Long-press acts only on failed logs. Returning false lets the long click go on to other
        // handlers.
        if (log.getStatus() != -1) return false;
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.delete_title)
                .setMessage(R.string.do_you_want_to_delete_homework)
                .setPositiveButton(R.string.delete, (dialog, which) -> deleteItem(view, log, holder, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .create().show();
        return true;
    }

    private void deleteItem(View view, ActivityLog log, ViewHolder holder, DialogInterface dialog, int which) {
        // The stored row is deleted first. Then the in-memory entry is removed by current
        // position, and the whole list is refreshed.
        AppDatabaseHelper.getInstance(view.getContext())
                .deleteLog(log.id);
        createView.getAttachments().remove(holder.getAbsoluteAdapterPosition());
        notifyDataSetChanged();
    }

    public interface OnItemDeleteListener {
        void onItemDelete(ViewHolder holder, int position, ActivityLog activityLog);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        EduTextView descriptionView;
        EduTextView agoView;
        EduTextView forView;
        EduTextView countView;
        EduTextView reuploadView;
        private ImageView thumbView;
        private ImageView deleteView;
        public FrameLayout progressView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            descriptionView = rootView.findViewById(R.id.description);
            agoView = rootView.findViewById(R.id.ago);
            forView = rootView.findViewById(R.id.tvFor);
            countView = rootView.findViewById(R.id.count);
            reuploadView = rootView.findViewById(R.id.reupload);
            thumbView = rootView.findViewById(R.id.mThumbView);
            deleteView = rootView.findViewById(R.id.ivDelete);
            progressView = rootView.findViewById(R.id.flProgress);
            Resources resources = this.rootView.getContext().getResources();
            // The thumbnail height equals the width used for the Glide override in
            // onBindViewHolder, which keeps previews square.
            int measuredWidth = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(R.dimen.size_45) * 2;
            thumbView.getLayoutParams().height = measuredWidth;
        }
    }
}
