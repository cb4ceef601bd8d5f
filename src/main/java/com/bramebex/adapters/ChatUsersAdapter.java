/*
 * Shows chat users in one of two modes, chosen by which constructor was used. In the ChatUserView
 * mode, rows show a date, an unread marker, and either a role or a student line, and a tap starts
 * a reply. In the SelectParentView mode, rows show filtered users with a student line and no date,
 * and a tap opens a reply. Whether chatUserView is null decides the mode in every method. Avatar
 * taps open a profile-image dialog, and only the most recent one is kept open.
 */
package com.bramebex.adapters;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.feedback.ChatUserView;
import com.bramebex.activities.feedback.SelectParentView;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.models.ChatUser;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.ImageUtils;

public class ChatUsersAdapter extends RecyclerView.Adapter<ChatUsersAdapter.ViewHolder> {

    /**
     * Each constructor sets only one of these two fields; a non-null chatUserView means chat mode
     * everywhere in the adapter.
     */
    private ChatUserView chatUserView;
    private SelectParentView selectParentView;
    /**
     * The last profile-image dialog opened; showAvatarDialog dismisses it before opening the next
     * one.
     */
    private Dialog dialog;

    public ChatUsersAdapter(ChatUserView chatUserView) {
        this.chatUserView = chatUserView;
    }

    private static void enableClickable(View v) {
        v.setClickable(true);
    }

    /**
     * The row is disabled for 150 ms so a double tap does not start two replies.
     */
    private void onChatUserClick(ChatUser item, View v) {
        v.setClickable(false);
        v.postDelayed(() -> enableClickable(v), 150);
        chatUserView.startReply(item);
    }

    private static void reEnableClickable(View v) {
        v.setClickable(true);
    }

    /**
     * The same 150 ms tap guard as onChatUserClick, but it opens the reply through the
     * parent-selection view.
     */
    private void onSelectParentClick(ChatUser item, View v) {
        v.setClickable(false);
        v.postDelayed(() -> reEnableClickable(v), 150);
        selectParentView.openReply(item);
    }

    private void onAvatarClick(ChatUser item, View v) {
        showAvatarDialog(item.avatar, item.name);
    }

    public ChatUsersAdapter(SelectParentView selectParentView) {
        this.selectParentView = selectParentView;
    }

    /**
     * The count comes from the same list that onBindViewHolder reads in the current mode.
     */
    @Override
    public int getItemCount() {
        return (chatUserView != null ? chatUserView.getUsers() : selectParentView.getFilteredUsers()).size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (chatUserView != null) {

            ChatUser chatUser = (ChatUser) chatUserView.getUsers().get(position);

            ImageUtils.loadCircleImage(ViewHolder.getAvatarImage(holder), chatUser.avatar, 150);
            ViewHolder.getDateText(holder).setText(chatUser.created_date);
            // When is_read is 0, the name is shown in bold with an unread circle after it.
            if (chatUser.is_read == 0) {
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(chatUser.name);

                // Appends room for the unread marker at the end of the name
                strBuilder.append("     ");

                // Gets the image drawable
                Drawable imageDrawable = ContextCompat.getDrawable(chatUserView.getContext(), R.drawable.unread_circle);
                // Sets bounds to the drawable so that it isn't drawn at a size of zero which will render as invisible
                imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
                // The image span covers the last 3 of the 5 appended spaces, leaving a two-space
                // gap. For the name "Ana" the text has length 8, so the span runs from 5 to 8.
                strBuilder.setSpan(new ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE), strBuilder.length() - 3
                        , strBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                ViewHolder.getNameText(holder).setText(strBuilder);
                ViewHolder.getNameText(holder).setTypeface(CustomTypeFace.getInstance(chatUserView.getContext()).boldTypeface);
            } else {
                // The regular typeface is set here because a recycled holder may still carry the
                // bold face from an unread row.
                ViewHolder.getNameText(holder).setTypeface(CustomTypeFace.getInstance(chatUserView.getContext()).regularTypeface);
                ViewHolder.getNameText(holder).setText(chatUser.name);
            }

            // A userType of 5 shows the student line, with the class section when it is present
            // and not "null", instead of the role.
            if (chatUser.userType == 5) {
                ViewHolder.getRoleText(holder).setVisibility(View.GONE);
                ViewHolder.getStudentText(holder).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(chatUser.class_section) && !chatUser.class_section.equalsIgnoreCase("null")) {
                    ViewHolder.getStudentText(holder).setText(chatUser.student_name + " - " + chatUser.class_section);
                } else {
                    ViewHolder.getStudentText(holder).setText(chatUser.student_name);
                }
            } else {
                ViewHolder.getRoleText(holder).setVisibility(View.VISIBLE);
                ViewHolder.getRoleText(holder).setText(chatUser.role);
                ViewHolder.getStudentText(holder).setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> onChatUserClick(chatUser, v));
            ViewHolder.getAvatarImage(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarDialog(chatUser.avatar, chatUser.name);
                }
            });


        } else {
            ChatUser chatUser = (ChatUser) selectParentView.getFilteredUsers().get(position);
            ImageUtils.loadCircleImage(ViewHolder.getAvatarImage(holder), chatUser.avatar, 150);
            // The date is always hidden in this mode; since a single adapter never changes mode,
            // it never needs to be made visible again.
            ViewHolder.getDateText(holder).setVisibility(View.GONE);
            ViewHolder.getNameText(holder).setTypeface(CustomTypeFace.getInstance(selectParentView.getContext()).regularTypeface);
            ViewHolder.getNameText(holder).setText(chatUser.name);

            ViewHolder.getRoleText(holder).setVisibility(View.GONE);
            ViewHolder.getStudentText(holder).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(chatUser.class_section) && !chatUser.class_section.equalsIgnoreCase("null")) {
                ViewHolder.getStudentText(holder).setText(chatUser.student_name + " - " + chatUser.class_section);
            } else {
                ViewHolder.getStudentText(holder).setText(chatUser.student_name);
            }

            holder.itemView.setOnClickListener(v -> onSelectParentClick(chatUser, v));
            ViewHolder.getAvatarImage(holder).setOnClickListener(v -> onAvatarClick(chatUser, v));
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mchat_user_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Any dialog still showing is dismissed first, so at most one profile-image dialog is open;
     * the context comes from whichever view this adapter was built with.
     */
    public void showAvatarDialog(String url, String title) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = AppCompactUtils.showProfileImageDialog(chatUserView != null ? chatUserView.getContext() : selectParentView.getContext(), url, title);
    }

    /**
     * Looks up the row's five views once; the adapter reaches them only through the static
     * getters.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private EduTextView nameText, roleText, studentText, dateText;
        private ImageView avatarImage;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            roleText = itemView.findViewById(R.id.tvRole);
            studentText = itemView.findViewById(R.id.tvStudent);
            dateText = itemView.findViewById(R.id.tvDate);
            avatarImage = itemView.findViewById(R.id.ivAvatar);

        }

        static ImageView getAvatarImage(ViewHolder holder) {
            return holder.avatarImage;
        }

        static EduTextView getDateText(ViewHolder holder) {
            return holder.dateText;
        }

        static EduTextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        static EduTextView getRoleText(ViewHolder holder) {
            return holder.roleText;
        }

        static EduTextView getStudentText(ViewHolder holder) {
            return holder.studentText;
        }

    }
}
