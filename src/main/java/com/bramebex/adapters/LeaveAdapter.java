/*
 * Binds leave requests from the LeaveView's list into rows that show the date, reason,
 * colour-coded status, an admin reply and an optional attachment link. The adapter keeps no list
 * of its own: getItemCount and onBindViewHolder read leaveView.getLeaveList() on every call, so
 * the view owns the data and must notify the adapter when it changes. A null LeaveView gives an
 * empty list. Tapping the attachment link opens ShowAttachments from the LeaveView's home screen.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.leave.LeaveView;
import com.bramebex.models.Leave;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.ViewHolder> {
    LeaveView leaveView;
    public LeaveAdapter(LeaveView leaveView) {
        this.leaveView = leaveView;
    }

    /**
     * Wraps the single attachment in a one-element list for the "images" extra of ShowAttachments,
     * and does nothing when the leave has no media. The tapped view is dimmed and disabled before
     * the activity starts.
     */
    private void openAttachment(Leave leave, View view) {
        if(leave.logMedia !=null){
            ArrayList<LogMedia> media = new ArrayList<>();
            media.add(leave.logMedia);
            UiUtils.dimAndDisable(view);
            Intent intent = new Intent(leaveView.getHomeScreen(), ShowAttachments.class).putExtra("images", media);
            leaveView.getHomeScreen().startActivity(intent);
        }
    }
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected EduTextView dateView;
        protected EduTextView reasonView;
        protected EduTextView statusView;
        protected EduTextView adminReasonView;
        protected LinearLayout attachmentLayout;
        protected EduTextView attachmentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            dateView = itemView.findViewById(R.id.date);
            reasonView = itemView.findViewById(R.id.reason);
            statusView = itemView.findViewById(R.id.status);
            adminReasonView = itemView.findViewById(R.id.adminReason);
            attachmentLayout = itemView.findViewById(R.id.llAttachment);
            attachmentView = itemView.findViewById(R.id.tvAttachment);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (leaveView == null) {
            return;
        }

        // The list is raw, so each entry is cast to Leave, and position must be below the size
        // that getItemCount reported.
        Leave leave = (Leave) leaveView.getLeaveList().get(position);
        holder.dateView.setText(leave.getDate());
        holder.statusView.setText(leave.getLeave_status());
        // The attachment row shows only when media exists and has a non-empty path. Otherwise GONE
        // removes the space it takes.
        holder.attachmentLayout.setVisibility(leave.logMedia != null && !TextUtils.isEmpty(leave.logMedia.path)?View.VISIBLE:View.GONE);

        holder.reasonView.setText(leave.getReason());
        // An empty value and the literal text "null" in any case both count as no admin reply, so
        // the field is blanked instead of showing the word.
        holder.adminReasonView.setText(!TextUtils.isEmpty(leave.admin_reason) && !leave.admin_reason.equalsIgnoreCase("null")?leave.admin_reason : "");

        // Status is matched ignoring case. "Pending" takes the leave colour, "Approved" the
        // present colour, and any other value falls to the absent colour.
        if (leave.getLeave_status().equalsIgnoreCase("Pending")) {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.leave));
        } else if (leave.getLeave_status().equalsIgnoreCase("Approved")) {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.present));
        } else {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.absent));
        }

        // The listener is set again on each bind, so a recycled row opens the attachment of the
        // leave it now shows.
        holder.attachmentView.setOnClickListener(view -> openAttachment(leave, view));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.mleave_items_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return leaveView == null ? 0 : leaveView.getLeaveList().size();
    }
}
