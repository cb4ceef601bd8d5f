/*
 * Renders notices from the NewsLetterView's almanac list as cards. Each card has the HTML subject
 * in bold with the HTML body below it, a subtitle naming the poster, class section and audience,
 * an attachment count, a relative time, a formatted date and a coloured initial badge. Links in
 * the card text are made clickable, and media links open in-app players chosen by their kind.
 * Tapping a card asks the NewsLetterView to open that notice's attachments. The badge colour comes
 * from a counter that all binds share, so it follows bind order, not list position.
 */
package com.bramebex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.notice.NewsLetterView;
import com.bramebex.models.NewsLatter;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.player.YoutubePlayer;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class NewsLatterAdapter extends RecyclerView.Adapter<NewsLatterAdapter.ViewHolder> {
    NewsLetterView newsLetterView;

    public NewsLatterAdapter(NewsLetterView newsLetterView) {
        this.newsLetterView = newsLetterView;
    }

    /**
     * Tries each in-app handler in turn: YouTube, video file, audio file, then PDF. It returns
     * true once one of them takes the link. Returning false lets the link movement method fall
     * back to its default handling.
     */
    private boolean handleLinkClick(TextView widget, String link) {
        if (YoutubePlayer.isYoutubeUrl(link)) {
            YoutubePlayer.showPlayer(newsLetterView.getHomeScreen(), link);
            return true;
        } else if (PlayerActivity.isVideoFile(link)) {
            PlayerActivity.startPlayerForPath(newsLetterView.getHomeScreen(), link);
            return true;
        } else if (AudioPlayer.isAudioFile(link)) {
            new AudioPlayer(newsLetterView.getHomeScreen(), link).show();
            return true;
        } else if (PDFViewer.isPdf(link)) {
            PDFViewer.startFromUrl(newsLetterView.getHomeScreen(), link);
            return true;
        }
        return false;
    }

    /**
     * A long press on a link is left unhandled by returning false.
     */
    private static boolean handleOtherLink(TextView tv, String url) {
        return false;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView titleView;
        protected EduTextView subTitleView;
        protected EduTextView attachmentCount;
        protected EduTextView agoView;
        protected EduTextView dateView;
        protected EduTextView indicatorView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.title);
            subTitleView = itemView.findViewById(R.id.subTitle);
            attachmentCount = itemView.findViewById(R.id.tvAttachment);
            agoView = itemView.findViewById(R.id.ago);
            dateView = itemView.findViewById(R.id.date);
            indicatorView = itemView.findViewById(R.id.indiCircle);
            // The high line limits let long notices show in full.
            subTitleView.setMaxLines(1000);
            titleView.setMaxLines(1000);
        }
    }

    /**
     * The next badge colour slot, shared by all rows. It goes up by one after every bind and wraps
     * back to 0 when it reaches 10.
     */
    private int colorIndex = 0;

    /**
     * Tints the badge with one of ten colours for the current slot. For example, the eleventh bind
     * finds 10, resets it to 0, takes the primary colour and leaves the counter at 1. A row's
     * colour therefore depends on how many binds came before it.
     */
    private void applyIndicatorColor(ViewHolder holder, Context ctx) {
        int idx = colorIndex;
        if (colorIndex == 10) {
            colorIndex = 0;
            idx = 0;
        }
        if (idx == 0) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.colorPrimary));
        } else if (idx == 1) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.orange));
        } else if (idx == 2) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_blue_dark));
        } else if (idx == 3) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_green_light));
        } else if (idx == 4) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_orange_light));
        } else if (idx == 5) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_blue_bright));
        } else if (idx == 6) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_orange_dark));
        } else if (idx == 7) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_green_dark));
        } else if (idx == 8) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, android.R.color.holo_purple));
        } else if (idx == 9) {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.present));
        } else {
            holder.indicatorView.setSupportBackgroundTintList(ContextCompat.getColorStateList(ctx, R.color.absent));
        }
        colorIndex += 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (newsLetterView == null) {
            return;
        }
        NewsLatter newsLatter = (NewsLatter) newsLetterView.getAlmanacList().get(position);

        Spanned titleSpan;
        // Html.fromHtml with a mode flag needs API level 24 (N). Older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleSpan = Html.fromHtml(newsLatter.notice_subject, Html.FROM_HTML_MODE_COMPACT);
        } else {
            titleSpan = Html.fromHtml(newsLatter.notice_subject);
        }

        SpannableString spannable = new SpannableString(titleSpan);
        // Bold covers the whole subject. INCLUSIVE_EXCLUSIVE stops the span from growing over text
        // appended at its end, so the body stays regular.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);

        // HTML parsing collapses plain newlines, so each one is turned into a <br> tag to keep the
        // body's line breaks.
        String body = TextUtils.isEmpty(newsLatter.notice) ? "" : newsLatter.notice.replaceAll("\n", "<br>");
        Spanned bodySpan;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bodySpan = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT);
        } else {
            bodySpan = Html.fromHtml(body);
        }

        // The separator is added only when both subject and body have text, so an empty part
        // leaves no blank line.
        if (spannable.length() > 0 && body.length() > 0) {
            builder.append("\n");
        }
        builder.append(bodySpan);
        holder.titleView.setText(builder);

        SpannableStringBuilder subBuilder = new SpannableStringBuilder();
        // The trimmed poster name is greyed. The span covers only the name, so " posted " after it
        // keeps the default colour.
        SpannableString creator = new SpannableString(newsLatter.created_by.trim());
        String colorHex = "#737373";
        creator.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), 0, creator.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        subBuilder.append(creator);
        subBuilder.append(" posted ");

        // The "in <section>" clause is skipped when the section is empty or the literal "null".
        if (!TextUtils.isEmpty(newsLatter.class_section) && !newsLatter.class_section.equalsIgnoreCase("null")) {
            subBuilder.append("in ");
            SpannableString section = new SpannableString(String.valueOf(newsLatter.class_section));
            section.setSpan(new StyleSpan(Typeface.BOLD), 0, section.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            subBuilder.append(section);
        }

        // The audience suffix appears only when the user's role id is neither 5 nor 4 and
        // notice_for is not 1. A non-empty send_to_user wins, then notice_for 5 gives " for
        // Parents", and any other value gives " for Teachers".
        boolean teacher = newsLetterView.getHomeScreen().userInfo.getRoleId() != 5;
        boolean superAdmin = newsLetterView.getHomeScreen().userInfo.getRoleId() != 4;
        boolean isParents = teacher && superAdmin &&newsLatter.notice_for != 1;
        if (isParents) {
            if (!TextUtils.isEmpty(newsLatter.send_to_user)) {
                subBuilder.append(" for "+newsLatter.send_to_user);
            }else if (newsLatter.notice_for == 5) {
                subBuilder.append(" for Parents");
            } else {
                subBuilder.append(" for Teachers");
            }
        }
        holder.subTitleView.setText(subBuilder);
        if (newsLatter.logMedias.size() > 0) {
            holder.attachmentCount.setVisibility(View.VISIBLE);
            holder.attachmentCount.setText(String.valueOf(newsLatter.logMedias.size()));
        } else {
            holder.attachmentCount.setVisibility(View.GONE);
        }
        // Links are set up again on each bind, because the title text was just replaced.
        BetterLinkMovementMethod.linkify(15, holder.titleView).setOnLinkClickListener((widget, link) -> handleLinkClick(widget, link)).setOnLinkLongClickListener((tv, url) -> handleOtherLink(tv, url));
        holder.agoView.setText(newsLatter.ago_time);
        // The badge letter is the first character of the raw subject string, taken before HTML
        // parsing. It is "N" when the subject is empty.
        holder.indicatorView.setText(newsLatter.notice_subject.length() > 0 ? ("" + newsLatter.notice_subject.charAt(0)) : "N");
        Context ctx = holder.titleView.getContext();
        holder.titleView.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray));
        applyIndicatorColor(holder, ctx);

        // Uses ActivityAdapter's date formatting. An empty result hides the date view instead of
        // leaving a blank gap.
        String formatted = ActivityAdapter.formatDate(newsLatter.news_created_date);
        if (TextUtils.isEmpty(formatted)) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(formatted);
        }

        // Attached again on each bind, so a tap opens the notice now shown in this row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLetterView.openAttachments(newsLatter);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.malmanac_items_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return newsLetterView == null ? 0 : newsLetterView.getAlmanacList().size();
    }
}
