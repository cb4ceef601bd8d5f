/*
 * RecyclerView adapter that shows one tile per attachment slot, labelled with the slot key's
 * display name. A slot with no file shows a small attach icon; one with a file shows a larger
 * preview or file-type icon plus a delete button. Tapping a tile goes to the ItemClickListener to
 * pick a file, and delete clears the slot in place. The list is kept by reference, not copied, so
 * the owner sees these changes directly.
 */
package com.bramebex.fragments.students;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramebex.R;
import com.bramebex.constants.SourceType;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;

import java.util.ArrayList;

public class StudentDocAttachAdapter extends RecyclerView.Adapter<StudentDocAttachAdapter.DocHolder> {

    /**
     * Raw list whose elements are cast to StudentLogMedia on bind.
     */
    private ArrayList items;
    private ItemClickListener listener;
    private String[] mimeTypes = {"application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "image/*"};

    public StudentDocAttachAdapter(ArrayList items, ItemClickListener listener) {

        this.items = items;
        this.listener = listener;
    }

    /**
     * Clears both the stored URL and the file so the slot reads as empty again, then rebinds only
     * this row at its current position.
     */
    private void onDeleteClicked(StudentLogMedia studentLogMedia, DocHolder docHolder, View v) {

        ImageUtils.disableTemporarily(v);
        studentLogMedia.value = "";
        studentLogMedia.logMedia = null;
        notifyItemChanged(docHolder.getAbsoluteAdapterPosition());
    }

    private void onItemClicked(StudentLogMedia studentLogMedia, View v) {

        ImageUtils.disableTemporarily(v);
        listener.onItemClick(studentLogMedia);
    }

    @Override
    public void onBindViewHolder(DocHolder holder, int position) {
        StudentLogMedia studentLogMedia = (StudentLogMedia) items.get(position);
        holder.nameText.setText(FragmentStudents.getFieldLabel(studentLogMedia.key));

        // Sizes are set on every bind because holders are recycled between slots with and without
        // files.
        if (studentLogMedia.logMedia == null) {
            holder.icon.getLayoutParams().width = holder.smallSize;
            holder.icon.getLayoutParams().height = holder.smallSize;
            holder.icon.setImageResource(R.drawable.ic_attach);
            holder.deleteButton.setVisibility(View.GONE);

        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.icon.getLayoutParams().width = holder.largeSize;
            holder.icon.getLayoutParams().height = holder.largeSize;

            // Server and local media follow the same rule: extensions that
            // FileUtils.isNonEmptyImageExtension rejects get a file-type icon, and the rest are
            // loaded by Glide from the media path.
            if (studentLogMedia.logMedia.sourceType == SourceType.SERVER) {

                if (!FileUtils.isNonEmptyImageExtension(studentLogMedia.logMedia.extension)) {
                    FileUtils.setFileIcon(studentLogMedia.logMedia.extension, holder.icon);

                } else {

                    // Uses the application context, so the load isn't tied to one activity's
                    // lifecycle, and sizes it to the icon's current width.
                    Glide.with(holder.icon.getContext().getApplicationContext())
                            .load(studentLogMedia.logMedia.path)
                            .override((holder.icon.getWidth()))
                            .centerCrop()
                            .into(holder.icon);
                }
            } else {

                if (!FileUtils.isNonEmptyImageExtension(studentLogMedia.logMedia.extension)) {
                    FileUtils.setFileIcon(studentLogMedia.logMedia.extension, holder.icon);

                } else {

                    Glide.with(holder.icon.getContext().getApplicationContext())
                            .load(studentLogMedia.logMedia.path)
                            .override((holder.icon.getWidth()))
                            .centerCrop()
                            .into(holder.icon);
                }

            }
        }

        // Listeners are set on each bind so they capture this row's slot rather than one left over
        // from a recycled holder.
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(studentLogMedia, holder, v));
        holder.itemView.setOnClickListener(v -> onItemClicked(studentLogMedia, v));
    }

    @Override
    public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new DocHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attachment, parent, false));
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Holds one tile's views and its two icon sizes, read once from dimensions when the holder is
     * created.
     */
    protected class DocHolder extends RecyclerView.ViewHolder {

        protected ImageView icon;
        protected ImageView deleteButton;
        protected TextView nameText;
        protected int smallSize;
        protected int largeSize;


        public DocHolder(View itemView) {

            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            nameText = itemView.findViewById(R.id.tvName);

            smallSize = itemView.getResources().getDimensionPixelSize(R.dimen.size_20);
            largeSize = itemView.getResources().getDimensionPixelSize(R.dimen.size_40);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            // Each tile is the screen width divided by 4.7, truncated: a 1080 px wide screen gives
            // 229 px, so a little over four tiles fit across.
            itemView.getLayoutParams().width = (int) (screenWidth / 4.7);
        }
    }

    /**
     * Implemented by StudentAttachmentClickListener, which starts file picking for the tapped
     * slot.
     */
    public interface ItemClickListener {

        void onItemClick(StudentLogMedia studentLogMedia);
    }
}
