/*
 * Shows the student list from a StudentView in a RecyclerView, using one of two row designs picked
 * by the signed-in user's role id. For role 5 every row is a detailed card: each key/value field
 * is inflated into a vertical list, followed by an approval remark, a status and an app-download
 * line. For other roles it is a compact row with name, roll number, call, edit and view-more
 * buttons. Both designs scan StudentDetail.keyValues for the image, phone and name keys and show
 * image attachments in a horizontal list. Taps are passed back to StudentView or open the dialer
 * or the attachment viewer, and showActions decides whether the edit or update control is shown.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.customViews.EduTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.students.AttachedDocumentAdapter;
import com.bramebex.fragments.students.FragmentStudents;
import com.bramebex.fragments.students.StudentView;
import com.bramebex.models.LogMedia;
import com.bramebex.models.StudentDetail;
import com.bramebex.models.StudentKeyValue;
import com.bramebex.models.StudentLogMedia;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class StudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Running count of field rows added during the current detailed bind; it is reset to 0 at the
     * start of each such bind, so no count carries over between rows.
     */
    private int visibleFieldCount = 0;
    private SparseBooleanArray expandedItems = new SparseBooleanArray();
    /**
     * Source of the student list, the home screen (used for role id and for starting activities)
     * and the click callbacks. When it is null the adapter reports no items and binds nothing.
     */
    private StudentView studentView;
    /**
     * Read only during binding, so a change through setShowActions shows only on rows bound after
     * it.
     */
    public boolean showActions;


    public StudentAdapter(StudentView studentView) {
        this.studentView = studentView;
    }


    /**
     * View type 1 inflates the compact layout into a StudentHolder; any other value, in practice 2
     * from getItemViewType, inflates the detailed layout into a ViewHolder. The cast in
     * onBindViewHolder relies on this pairing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1)  {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mstudent_list_row, parent, false);
            return new StudentHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mstudent_row, parent, false);
            return new ViewHolder(v);
        }
    }

    /**
     * Binds position i from studentView.getStudentDetails(), casting each entry to StudentDetail.
     * Type 2 builds the detailed card and every other type fills a StudentHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (studentView == null) return;
        if (viewHolder.getItemViewType() == 2)  {
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.updateText.setVisibility(showActions ? View.VISIBLE : View.GONE);
            holder.viewMoreText.setText(R.string.view_more);
            final StudentDetail studentDetail = (StudentDetail) studentView.getStudentDetails().get(i);
            final ArrayList<StudentKeyValue> fieldArray = studentDetail.keyValues;
            // Stays empty when no "image" key is present, and that empty value is then passed to
            // the image loader and the photo click.
            String image = "";
            visibleFieldCount = 0;
            expandedItems.put(i, false);
            // Recycled holders still hold the field rows of the student bound before, so they are
            // cleared before new rows are added.
            holder.fieldsLayout.removeAllViews();
            // Collected inside the loop but used later by the first-name dial listener, so it is
            // final and shared with that lambda.
            final StringBuilder phoneNo = new StringBuilder();
            StringBuilder appDownloaded = new StringBuilder();
            EduTextView textFirstname = null;
            for (StudentKeyValue fields : fieldArray) {
                // The "id" key is never shown. "image" only supplies the photo URL, and
                // "application_downloaded" goes to the summary line rather than to a field row.
                if (fields.key.equals("id")) {
                    continue;
                } else if (fields.key.equals("image")) {
                    image = fields.value;
                } else {
                    if (fields.key.equals("application_downloaded")) {
                        appDownloaded.append(fields.value);
                        continue;
                    }
                    View mView = LayoutInflater.from(holder.fieldsLayout.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsLayout, false);
                    TextView textKey = mView.findViewById(R.id.tvName);
                    EduTextView textValue = mView.findViewById(R.id.tvValue);
                    // The mobile number still gets its own field row. It is also copied so that it
                    // can be dialed from the first-name row.
                    if (fields.key.equalsIgnoreCase("mobile_no")) {
                        phoneNo.append(fields.value);
                    }

                    if(fields.key.equalsIgnoreCase("first_name")){
                        textFirstname = textValue;
                    }
                    // The label comes from FragmentStudents.getFieldLabel with the raw key; the
                    // value is shown unchanged.
                    textKey.setText(FragmentStudents.getFieldLabel(fields.key));
                    textValue.setText(fields.value);
                    // Only values longer than nine characters made only of digits are linked to
                    // the dialer. For example "9876543210" (10 digits) becomes a tel: link, while
                    // "12345" or "+91987..." stay plain text.
                    if (fields.value.length() > 9 && TextUtils.isDigitsOnly(fields.value)) {
                        Linkify.addLinks(textValue, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                        textValue.setMovementMethod(LinkMovementMethod.getInstance());

                    }
                    // For role ids other than 5, only the first three field rows stay visible and
                    // later ones are added but hidden; at the fourth the count is 4 and that row
                    // gets GONE.
                    if (studentView.getHomeScreen().userInfo.getRoleId() != 5) {
                        ++visibleFieldCount;
                        if (visibleFieldCount > 3) {
                            mView.setVisibility(View.GONE);
                        }
                    }
                    holder.fieldsLayout.addView(mView);
                }
            }
            // A missing "application_downloaded" key, or an empty value, shows as "No".
            if (appDownloaded.length() < 1) {
                appDownloaded.append("No");
            }

            holder.applicationText.setText(TextUtils.concat("App Downloaded : ", appDownloaded.toString()));
            if (studentView.getHomeScreen().userInfo.getRoleId() != 5) {
                // View more appears only when more than three fields were counted, meaning at
                // least one row was hidden above.
                if (visibleFieldCount > 3) {
                    holder.viewMoreText.setVisibility(View.VISIBLE);
                } else {
                    holder.viewMoreText.setVisibility(View.GONE);
                }
                // The phone icon and dial listener go on the first-name value only when both a
                // first_name row and a mobile number exist.
                if (textFirstname != null && phoneNo.length() > 0) {
                    textFirstname.setGravity(Gravity.CENTER_VERTICAL);
                    Drawable drawable = ContextCompat.getDrawable(textFirstname.getContext(), R.drawable.ic_telephone);
                    textFirstname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    textFirstname.setOnClickListener(v -> dialNumber(phoneNo, v));
                }

            } else {
                holder.updateText.setVisibility(showActions ? View.VISIBLE : View.GONE);
                holder.viewMoreText.setVisibility(View.GONE);
            }
            ImageUtils.loadProfileImage(holder.photoView, image);
            final String imageUrl = image;
            // imageUrl is a final copy of image so the lambda can capture it.
            holder.photoView.setOnClickListener(v -> onPhotoClickDetailed(imageUrl, holder, v));

            holder.viewMoreText.setOnClickListener(v -> onDetailClick(holder, v));
            holder.updateText.setOnClickListener(v -> onUpdateClick(studentDetail, holder, v));
            // Remark and status are added after the loop, so they always come below the student's
            // own fields in fieldsLayout.
            addRemarkRow(holder, studentDetail.approval_remark);
            addStatusRow(holder, studentDetail.approval_status);
            bindViewHolderAttachments(holder, studentDetail);
        } else {
            final StudentHolder holder = (StudentHolder) viewHolder;
            holder.editButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
            final StudentDetail studentDetail = (StudentDetail) studentView.getStudentDetails().get(i);
            final ArrayList<StudentKeyValue> fieldArray = studentDetail.keyValues;
            expandedItems.put(i, false);
            String image = "";
            final StringBuilder phoneNo = new StringBuilder();
            // Defaults of "" keep the name and roll text valid when a key is missing. With no
            // first or last name the name becomes a single space.
            String firstName = "", lastName = "", roll = "";
            for (StudentKeyValue fields : fieldArray) {
                if (fields.key.equals("id")) {
                    continue;
                } else if (fields.key.equals("image")) {
                    image = fields.value;
                } else if (fields.key.equalsIgnoreCase("mobile_no")) {
                    phoneNo.append(fields.value);
                } else if (fields.key.equalsIgnoreCase("first_name")) {
                    firstName = fields.value;
                } else if (fields.key.equalsIgnoreCase("last_name")) {
                    lastName = fields.value;
                } else if (fields.key.equalsIgnoreCase("roll_no")) {
                    roll = fields.value;
                }
            }
            String name = TextUtils.concat(firstName, " ", lastName).toString();
            holder.nameView.setText(name);
            holder.rollView.setText(TextUtils.concat("Roll N0.", " ", roll));
            // The call button shows only for a non-empty, all-digit number; a number with '+',
            // spaces or dashes hides it. The listener is set either way but only a visible button
            // can be tapped.
            holder.callButton.setVisibility(TextUtils.isEmpty(phoneNo) || !TextUtils.isDigitsOnly(phoneNo) ? View.GONE : View.VISIBLE);
            holder.callButton.setOnClickListener(v -> dialPhoneNumber(phoneNo, v));
            ImageUtils.loadProfileImage(holder.photoView, image);
            final String imageUrl = image;
            holder.photoView.setOnClickListener(v -> onPhotoClick(imageUrl, holder, v));
            holder.viewMoreButton.setOnClickListener(v -> onViewMoreClick(holder, v));
            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
            holder.editButton.setOnClickListener(v -> onEditClick(studentDetail, holder, v));
            bindStudentAttachments(holder, studentDetail);
        }
    }

    /**
     * The position is read from the holder when tapped rather than captured at bind time, so the
     * dialog opens the entry now at that adapter position. The tapped view is dimmed and disabled
     * through UiUtils before the dialog opens.
     */
    private void onItemClick(StudentHolder holder, View v) {
        UiUtils.dimAndDisable(v);
        studentView.showUpdateDialog((StudentDetail) studentView.getStudentDetails().get(holder.getAbsoluteAdapterPosition()));
    }

    private void bindStudentAttachments(StudentHolder holder, StudentDetail studentDetail) {
        // Entries whose logMedia is null are dropped. The list is made visible and refilled only
        // when at least one entry remains; otherwise it is hidden, so a reused row shows none.
        holder.attachmentsRecycler.setVisibility(View.GONE);
        if (studentDetail.attachments != null && studentDetail.attachments.size() > 0) {
            ArrayList<StudentLogMedia> imagesToShow = new ArrayList<>();
            for (StudentLogMedia image : studentDetail.attachments) {
                if (image.logMedia != null) {
                    imagesToShow.add(image);
                }
            }
            if (imagesToShow.size() > 0) {
                holder.attachmentsRecycler.setVisibility(View.VISIBLE);
                holder.attachmentAdapter.setItems(imagesToShow);
            }
        }
    }

    /**
     * Works like bindStudentAttachments and also shows or hides the divider together with the
     * attachment list, so the divider appears only when at least one attachment has non-null
     * logMedia.
     */
    private void bindViewHolderAttachments(ViewHolder holder, StudentDetail studentDetail) {
        holder.attachmentsRecycler.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if (studentDetail.attachments != null && studentDetail.attachments.size() > 0) {
            ArrayList<StudentLogMedia> imagesToShow = new ArrayList<>();
            for (StudentLogMedia attachedImage : studentDetail.attachments) {
                if (attachedImage.logMedia != null) {
                    imagesToShow.add(attachedImage);
                }
            }
            if (imagesToShow.size() > 0) {
                holder.attachmentsRecycler.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.attachmentAdapter.setItems(imagesToShow);
            }
        }
    }

    /**
     * Skips remarks that are null, empty or the text "null" (any case); otherwise adds a dark-blue
     * label/value row to the end of fieldsLayout.
     */
    private void addRemarkRow(ViewHolder holder, String remark) {
        if (TextUtils.isEmpty(remark) || remark.equalsIgnoreCase("null")) return;
        View mView = LayoutInflater.from(holder.fieldsLayout.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsLayout, false);
        TextView textKey = mView.findViewById(R.id.tvName);
        TextView textValue = mView.findViewById(R.id.tvValue);
        int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_blue);
        textKey.setTextColor(color);
        textValue.setTextColor(color);
        textKey.setText(R.string.approval_remark);
        textValue.setText(remark);
        holder.fieldsLayout.addView(mView);
    }

    /**
     * Only a null or empty status is skipped. "Pending" in any case is shown bold in orange, and
     * every other value, for example "Approved", in the present color.
     */
    private void addStatusRow(ViewHolder holder, String statusStr) {
        if (TextUtils.isEmpty(statusStr)) return;
        View mView = LayoutInflater.from(holder.fieldsLayout.getContext()).inflate(R.layout.student_fields_item_row, holder.fieldsLayout, false);
        TextView textKey = mView.findViewById(R.id.tvName);
        EduTextView textValue = mView.findViewById(R.id.tvValue);
        int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_blue);
        textKey.setTextColor(color);
        textKey.setText(R.string.status);
        textValue.setTypeface(CustomTypeFace.getInstance(holder.itemView.getContext()).boldTypeface);
        textValue.setText(statusStr);
        textValue.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), "Pending".equalsIgnoreCase(statusStr) ? R.color.orange : R.color.present));
        holder.fieldsLayout.addView(mView);
    }


    /**
     * Holder for the detailed card. Its constructor finds every child view once and gives the
     * attachment list its own horizontal layout manager and adapter. Binding later only swaps that
     * adapter's items.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView photoView;
        protected EduTextView viewMoreText, updateText, applicationText;
        protected LinearLayout fieldsLayout;
        protected View divider;
        protected RecyclerView attachmentsRecycler;
        protected AttachedDocumentAdapter attachmentAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            fieldsLayout = itemView.findViewById(R.id.llFileds);
            divider = itemView.findViewById(R.id.aDiv);
            photoView = itemView.findViewById(R.id.ivImage);
            viewMoreText = itemView.findViewById(R.id.tvViewMore);
            updateText = itemView.findViewById(R.id.tvUpdate);
            applicationText = itemView.findViewById(R.id.tvAppliation);
            attachmentsRecycler = itemView.findViewById(R.id.mRecyclerView);
            attachmentsRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The click callback captures itemView, so a tapped attachment opens in a viewer
            // started from the row's own context.
            attachmentAdapter = new AttachedDocumentAdapter(new ArrayList<>(), logMedia -> openAttachment(itemView, logMedia));
            attachmentsRecycler.setAdapter(attachmentAdapter);
        }

        /**
         * Wraps the single tapped LogMedia in a one-item list and passes it to ShowAttachments
         * under the "images" extra. The row is first disabled for a while through ImageUtils to
         * absorb repeated taps, and any exception, for example no matching activity, is only
         * printed.
         */
        private static void openAttachment(View itemView, StudentLogMedia logMedia) {
            try {
                if (logMedia.logMedia == null)
                    return;

                ImageUtils.disableTemporarily(itemView);
                ArrayList<LogMedia> image = new ArrayList<>();
                image.add(logMedia.logMedia);
                itemView.getContext().startActivity(new Intent(itemView.getContext(), ShowAttachments.class).putExtra("images", image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for the compact row, set up the same way as ViewHolder: views found once and an
     * attachment list with its own horizontal adapter.
     */
    public static class StudentHolder extends RecyclerView.ViewHolder {
        protected EduTextView nameView;
        protected EduTextView rollView;
        protected ImageView photoView, callButton, editButton, viewMoreButton;
        protected RecyclerView attachmentsRecycler;
        protected AttachedDocumentAdapter attachmentAdapter;

        public StudentHolder(View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            rollView = itemView.findViewById(R.id.tvRoll);
            photoView = itemView.findViewById(R.id.ivImage);
            callButton = itemView.findViewById(R.id.ivCall);
            editButton = itemView.findViewById(R.id.ivEdit);
            viewMoreButton = itemView.findViewById(R.id.ivViewMore);
            attachmentsRecycler = itemView.findViewById(R.id.mRecyclerView);
            attachmentsRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            attachmentAdapter = new AttachedDocumentAdapter(new ArrayList<>(), logMedia -> openAttachment(itemView, logMedia));
            attachmentsRecycler.setAdapter(attachmentAdapter);
        }

        /**
         * Same behavior as ViewHolder.openAttachment: tapped entries with null logMedia are
         * ignored, and others open ShowAttachments with a one-item "images" list.
         */
        private static void openAttachment(View itemView, StudentLogMedia logMedia) {
            try {
                if (logMedia.logMedia == null)
                    return;

                ImageUtils.disableTemporarily(itemView);
                ArrayList<LogMedia> image = new ArrayList<>();
                image.add(logMedia.logMedia);
                itemView.getContext().startActivity(new Intent(itemView.getContext(), ShowAttachments.class).putExtra("images", image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static void enableClickable(View v) {
        v.setClickable(true);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. If no
     * app handles the intent, startActivity throws and a "no application found" toast is shown
     * instead. The tapped view is unclickable for 300 ms so a double tap starts only one dialer.
     */
    private void dialNumber(StringBuilder phoneNumber, View v) {
        v.setClickable(false);
        v.postDelayed(() -> enableClickable(v), 300);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.toString()));
            studentView.getHomeScreen().startActivity(intent);
        } catch (Exception e) {
            AppToast.showToastStringResOnUiThread(studentView.getHomeScreen(), R.string.no_application_found);
        }
    }

    /**
     * Passes the captured URL and the row's photo view to StudentView.loadImage, which may be the
     * empty string when the student had no image key.
     */
    private void onPhotoClickDetailed(String imageUrl, ViewHolder holder, View v) {
        studentView.loadImage(imageUrl, holder.photoView);
    }

    private void onDetailClick(ViewHolder holder, View v) {
        studentView.showUpdateDialog((StudentDetail) studentView.getStudentDetails().get(holder.getAbsoluteAdapterPosition()));
    }

    /**
     * Blocks repeat taps for 150 ms, then reports the bound StudentDetail together with the
     * holder's position at tap time.
     */
    private void onUpdateClick(final StudentDetail studentDetail, final ViewHolder holder, View v) {
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableClickableLater(v);
            }
        }, 150);
        studentView.onStudentClicked(studentDetail, holder.getAbsoluteAdapterPosition());
    }

    private static void enableClickableLater(View v) {
        v.setClickable(true);
    }

    /**
     * Same dial flow as dialNumber, used by the compact row's call button. It also re-enables the
     * button after 300 ms.
     */
    private void dialPhoneNumber(StringBuilder phoneNumber, View v) {
        v.setClickable(false);
        v.postDelayed(() -> enableClickableLater(v), 300);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.toString()));
            studentView.getHomeScreen().startActivity(intent);
        } catch (Exception e) {
            AppToast.showToastStringResOnUiThread(studentView.getHomeScreen(), R.string.no_application_found);
        }
    }

    private void onPhotoClick(String imageUrl, StudentHolder holder, View v) {
        studentView.loadImage(imageUrl, holder.photoView);
    }

    /**
     * Like a tap on the whole row, it dims and disables the button and opens the update dialog for
     * the student now at the holder's position.
     */
    private void onViewMoreClick(StudentHolder holder, View v) {
        UiUtils.dimAndDisable(v);
        studentView.showUpdateDialog((StudentDetail) studentView.getStudentDetails().get(holder.getAbsoluteAdapterPosition()));
    }

    /**
     * Unlike onItemClick, it passes the StudentDetail captured at bind time together with the
     * current position to onStudentClicked.
     */
    private void onEditClick(final StudentDetail studentDetail, StudentHolder holder, View v) {
        UiUtils.dimAndDisable(v);
        studentView.onStudentClicked(studentDetail, holder.getAbsoluteAdapterPosition());
    }


    @Override
    public int getItemCount() {
        return studentView == null ? 0 : studentView.getStudentDetails().size();
    }

    /**
     * Every row gets the same type, set by the current user's role: 2 (detailed) for role id 5 and
     * 1 (compact) otherwise. This reads studentView without a null check, which is fine only
     * because getItemCount returns 0 when it is null.
     */
    @Override
    public int getItemViewType(int position) {
        return studentView.getHomeScreen().userInfo.getRoleId() == 5 ? 2 : 1;
    }

    /**
     * Only stores the flag; no notify call is made here, so already-bound rows keep their old
     * edit/update visibility until they are bound again.
     */
    public void setShowActions(boolean show) {
        showActions = show;
    }
}
