/*
 * Lists a student's attached media as labelled icons that report taps to a click listener. Each
 * item is cast to StudentLogMedia, and its key becomes the label through
 * FragmentStudents.getFieldLabel. Files with an image extension are loaded through Glide as a
 * circle, while other files get a type icon with larger padding. setItems replaces the contents of
 * the list passed in at construction and redraws every row.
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

public class AttachedDocumentAdapter extends RecyclerView.Adapter<AttachedDocumentAdapter.DocHolder> {

    /**
     * Typed as StudentDocAttachAdapter's listener; each tap hands the tapped StudentLogMedia to
     * it.
     */
    private StudentDocAttachAdapter.ItemClickListener listener;
    private ArrayList items;
    private String[] mimeTypes = {"application/pdf", "text/plain", "application/rtf"
            , "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            , "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            , "image/*"};

    public AttachedDocumentAdapter(ArrayList items, StudentDocAttachAdapter.ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private void onMediaClicked(StudentLogMedia studentLogMedia, View view) {
        ImageUtils.disableTemporarily(view);
        listener.onItemClick((studentLogMedia));
    }

    public void setItems(ArrayList items) {
        // Clears and refills the list object given to the constructor instead of swapping
        // references, so anyone holding that list sees the change. If the argument is that same
        // list, clear empties it first and nothing is copied back.
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DocHolder holder, int position) {
        StudentLogMedia studentLogMedia = (StudentLogMedia) (items.get(position));

        holder.nameView.setText(FragmentStudents.getFieldLabel(studentLogMedia.key));

        // Padding is reset to the small value on every bind because holders are recycled;
        // otherwise a holder last used for a file icon would keep the large padding on an image.
        holder.iconView.setPadding(holder.smallPadding, holder.smallPadding, holder.smallPadding, holder.smallPadding);

        // Server and local sources take the same steps. An image extension loads the path through
        // Glide, sized to the icon's current width and cropped to a circle; anything else shows a
        // type icon with large padding.
        if (studentLogMedia.logMedia.sourceType == SourceType.SERVER) {
            if (FileUtils.isNonEmptyImageExtension(studentLogMedia.logMedia.extension)) {
                // Glide is given the application context, so the load follows the application's
                // lifecycle rather than the screen's.
                Glide.with(holder.iconView.getContext().getApplicationContext()).load(studentLogMedia.logMedia.path)
                        .override(holder.iconView.getWidth()).circleCrop().into(holder.iconView);
            } else {
                holder.iconView.setPadding(holder.largePadding, holder.largePadding, holder.largePadding, holder.largePadding);
                FileUtils.setFileIcon(studentLogMedia.logMedia.extension, holder.iconView);
            }
        } else {
            if (FileUtils.isNonEmptyImageExtension(studentLogMedia.logMedia.extension)) {

                Glide.with(holder.iconView.getContext().getApplicationContext())
                        .load(studentLogMedia.logMedia.path).override(holder.iconView.getWidth())
                        .circleCrop().into(holder.iconView);
            } else {
                holder.iconView.setPadding(holder.largePadding, holder.largePadding, holder.largePadding, holder.largePadding);
                FileUtils.setFileIcon(studentLogMedia.logMedia.extension, holder.iconView);
            }
        }

        // The click listener is set again on every bind, so a recycled row reports its current
        // item and not the one it showed before.
        holder.itemView.setOnClickListener((view) -> onMediaClicked(studentLogMedia, view));
    }

    @Override
    public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new DocHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.attached_doc_item, parent, false)
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class DocHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView;
        protected TextView nameView;
        /**
         * Pixel sizes read once per holder from size_1 and size_5: the small one for image
         * thumbnails, the large one for file icons.
         */
        protected int smallPadding, largePadding;

        public DocHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            smallPadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_1);
            largePadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_5);
        }
    }

}
