/*
 * Shows enquiry records, read as HashMaps from the host EnquiryView, and hands every user action
 * back to that host. Each row is drawn in one of two ways: when the is_new_enquiry resource flag
 * is set and the host supplies filter fields, a label/value row is built for each field; otherwise
 * fixed name, mobile, child, class, type, address, purpose and schedule views are filled. In both
 * cases a status badge is tinted by the status text. Taps lead to status options, a follow-up
 * action, an update screen started for a result, or an SMS compose dialog.
 */
package com.bramebex.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bramebex.R;
import com.bramebex.activities.addenquiry.ViewUpdateEnquiry;
import com.bramebex.customViews.EduTextView;
import com.bramebex.customViews.ReadMoreTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.receptionist.EnquiryView;
import com.bramebex.models.KeyValue;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for displaying enquiry records in a RecyclerView.
 * Handles display of enquiry details, status colors, type changes, follow-ups and messages.
 */
public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.ViewHolder> {
    /**
     * Host that supplies the item list, the filter fields and the activity used for inflating,
     * dialogs and launching screens.
     */
    private final EnquiryView enquiryView;

    /**
     * Constructor for EnquiryAdapter
     * @param enquiryView View interface for handling user interactions
     */
    public EnquiryAdapter(EnquiryView enquiryView){
        this.enquiryView = enquiryView;
    }

    /**
     * Handles type change click event - shows status options if enabled
     * @param item HashMap containing enquiry data
     * @param holder ViewHolder of the row
     * @param v The type field's value that was clicked, which shows the new type
     */
    private void onTypeChangeClick(HashMap item, final ViewHolder holder, View v) {
        // Status options are offered only when the row's isTypeChange value is exactly "1";
        // otherwise the tap does nothing.
        if (item.get("isTypeChange").equals("1"))
            enquiryView.showStatusOptions((EduTextView) v, (String) item.get("id"));
    }

    /**
     * Opens the enquiry details/update activity for editing or viewing enquiry details
     * @param enquiry HashMap containing enquiry data
     * @param holder ViewHolder containing the item view
     * @param v View that was clicked
     */
    private void openEnquiryUpdate(HashMap enquiry, ViewHolder holder, View v){
        // The tapped view is disabled through AppCompactUtils before the update screen is started
        // with request code 2227, the enquiry id and the holder's current adapter position.
        AppCompactUtils.disableWithFade(v);
        enquiryView.getHomeScreen().startActivityForResult(new Intent(enquiryView.getHomeScreen(), ViewUpdateEnquiry.class)
                .putExtra("enquiry_id", (String) enquiry.get("id"))
                .putExtra("position", holder.getAdapterPosition()), 2227);
    }

    /**
     * ViewHolder class for managing views of each enquiry item in the RecyclerView
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final EduTextView nameView, nameHintView, mobileView, dateView;
        private final EduTextView childNameView, childNameHintView, classSectionView, statusView, typeView, scheduleView;
        private final ImageView smsIcon, followupIcon;
        private final ReadMoreTextView purposeView, addressView;
        private final LinearLayout scheduleLayout, childNameLayout, sourceLayout, fieldsLayout;
        private final EduTextView sourceView, viewUpdateView;

        /**
         * Constructor for ViewHolder - initializes all views from layout
         * @param rowView The root view of the item layout
         */
        public ViewHolder(View rowView) {
            // The constructor only looks up views and sets fixed styling, such as the phone icon
            // and the regular typeface for the expandable text views; the row data is set in
            // onBindViewHolder.
            super(rowView);
            nameView = rowView.findViewById(R.id.tvName);
            nameHintView = rowView.findViewById(R.id.tvNameHint);
            mobileView = rowView.findViewById(R.id.tvMobile);
            mobileView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(rowView.getContext(), R.drawable.ic_telephone), null);
            dateView = rowView.findViewById(R.id.tvDate);
            childNameView = rowView.findViewById(R.id.tvChildName);
            childNameHintView = rowView.findViewById(R.id.tvChildNameHint);
            classSectionView = rowView.findViewById(R.id.tvClassSection);
            statusView = rowView.findViewById(R.id.tvStatus);
            purposeView = rowView.findViewById(R.id.tvPurpose);
            addressView = rowView.findViewById(R.id.tvAddress);
            typeView = rowView.findViewById(R.id.tvType);
            CustomTypeFace typeFace = CustomTypeFace.getInstance(rowView.getContext());
            purposeView.setTypeface(typeFace.regularTypeface);
            addressView.setTypeface(typeFace.regularTypeface);
            smsIcon = rowView.findViewById(R.id.ivSms);
            followupIcon = rowView.findViewById(R.id.ivFollowup);
            scheduleView = rowView.findViewById(R.id.tvSchedule);
            scheduleLayout = rowView.findViewById(R.id.llSchedule);
            childNameLayout = rowView.findViewById(R.id.llChildName);
            sourceLayout = rowView.findViewById(R.id.llSource);
            fieldsLayout = rowView.findViewById(R.id.llFields);
            sourceView = rowView.findViewById(R.id.tvSource);
            viewUpdateView = rowView.findViewById(R.id.tvViewUpdate);
        }
    }

    /**
     * Binds data to the ViewHolder at the specified position
     * Handles displaying enquiry details, status colors, icons, and user interactions
     * @param holder The ViewHolder to bind data to
     * @param position Position in the list
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Without a host there is nothing to bind, so the holder keeps whatever it last showed.
        if(enquiryView == null){
            return;
        }
        final HashMap item = (HashMap) enquiryView.getItems().get(position);
        holder.statusView.setText((CharSequence) item.get("enquiry_status"));

        // The dynamic layout needs both the resource flag and at least one filter field, and is
        // rebuilt from scratch because recycled holders would otherwise collect extra children.
        if (holder.fieldsLayout.getResources().getBoolean(R.bool.is_new_enquiry) && enquiryView.getFilterItems().size() > 0) {
            holder.fieldsLayout.removeAllViews();
            for (KeyValue keyValue : (ArrayList<KeyValue>) enquiryView.getFilterItems()) {
                View child = enquiryView.getHomeScreen().getLayoutInflater().inflate(R.layout.item_enquiry, holder.fieldsLayout, false);
                TextView labelView = child.findViewById(R.id.tvLabel);
                TextView valueView = child.findViewById(R.id.tvValue);
                // The child count is still zero only for the first field, so only its value is
                // drawn bold.
                if (holder.fieldsLayout.getChildCount() == 0) {
                    valueView.setTypeface(CustomTypeFace.getInstance(enquiryView.getHomeScreen()).boldTypeface);
                }
                labelView.setText(keyValue.value);
                valueView.setText((CharSequence) item.get(keyValue.key));
                // Fields keyed "type" or "enquiry_type" in any letter case get the change icon
                // when isTypeChange is "1" and always get a click listener, which itself checks
                // the same flag.
                if (keyValue.key.equalsIgnoreCase("type") || keyValue.key.equalsIgnoreCase("enquiry_type")){
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, (((String) item.get("isTypeChange")).equals("1") ? ContextCompat.getDrawable(enquiryView.getHomeScreen(), R.drawable.ic_change) : null), null);
                    valueView.setOnClickListener(c -> onTypeChangeClick(item, holder, c));
                }
                holder.fieldsLayout.addView(child);
            }
        }
        else{
            holder.nameView.setText((CharSequence) item.get("name"));
            holder.mobileView.setText((CharSequence) item.get("mobile_no"));
            // Adds a "Date: " prefix; a missing date is shown as "Date: null".
            holder.dateView.setText("Date: "+(String) item.get("date"));
            holder.childNameView.setText((CharSequence) item.get("child_name"));
            holder.classSectionView.setText((CharSequence) item.get("class_section"));
            holder.typeView.setText((CharSequence) item.get("type"));
            holder.typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, (((String) item.get("isTypeChange")).equals("1") ? ContextCompat.getDrawable(enquiryView.getHomeScreen(), R.drawable.ic_change) : null), null);
            // Casting or setting errors for address, purpose or schedule are swallowed, so a bad
            // value there leaves those views as they were without failing the bind.
            try {
                holder.addressView.setText((CharSequence) item.get("address"));
                holder.purposeView.setText((CharSequence) item.get("purpose"));

                // The schedule row appears only for a non-empty value of at least four characters,
                // for example "2/10" shows it and "n/a" hides it.
                if (!TextUtils.isEmpty((CharSequence) item.get("schedule_date")) && ((String) item.get("schedule_date")).length() >= 4) {
                    holder.scheduleLayout.setVisibility(View.VISIBLE);
                    holder.scheduleView.setText((CharSequence) item.get("schedule_date"));
                } else
                    holder.scheduleLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

            // Same check as onTypeChangeClick, but the anchor passed to showStatusOptions is the
            // fixed type view.
            holder.typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.get("isTypeChange").equals("1"))
                        enquiryView.showStatusOptions(holder.typeView, (String) item.get("id"));
                }
            });
        }

        // The badge colour is chosen from the status text in any letter case: Close or Closed
        // gives orange, Registered gives leave, Confirmed or Approved gives present, Rejected or
        // Canceled gives absent, and any other text gives preparatory_leave.
        if (((String) item.get("enquiry_status")).equalsIgnoreCase("Close") || ((String) item.get("enquiry_status")).equalsIgnoreCase("Closed")) {
            ImageUtils.setTintedBackground(holder.statusView, R.drawable.round_corner_rectangle, R.color.orange);
        } else if (((String) item.get("enquiry_status")).equalsIgnoreCase("Registered")) {
            ImageUtils.setTintedBackground(holder.statusView, R.drawable.round_corner_rectangle, R.color.leave);
        } else if (((String) item.get("enquiry_status")).equalsIgnoreCase("Confirmed") || ((String) item.get("enquiry_status")).equalsIgnoreCase("Approved")) {
            ImageUtils.setTintedBackground(holder.statusView, R.drawable.round_corner_rectangle, R.color.present);
        } else if (((String) item.get("enquiry_status")).equalsIgnoreCase("Rejected") || ((String) item.get("enquiry_status")).equalsIgnoreCase("Canceled")) {
            ImageUtils.setTintedBackground(holder.statusView, R.drawable.round_corner_rectangle, R.color.absent);
        } else {
            ImageUtils.setTintedBackground(holder.statusView, R.drawable.round_corner_rectangle, R.color.preparatory_leave);
        }

        // Hands the icon and the whole item map to the host's bindImage.
        holder.followupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enquiryView.bindImage(holder.followupIcon, item);
            }
        });

        holder.viewUpdateView.setOnClickListener(v->openEnquiryUpdate(item, holder, v));

        // Opens a dialog that cannot be dismissed from outside, with a multi-line,
        // sentence-capitalised input that starts empty and allows empty text; the input callback
        // is empty because the text is read only when Send is pressed.
        holder.smsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(enquiryView.getHomeScreen())
                        .cancelable(false)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .input(enquiryView.getHomeScreen().getString(R.string.write_msg_to_send_email),
                                "", true, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog,
                                                  CharSequence input) {

                                    }
                                }).negativeText(R.string.cancel)
                        .positiveText(R.string.send)
                        .positiveColor(ContextCompat.getColor(enquiryView.getHomeScreen(), R.color.orange))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                          DialogAction which) {
                                EditText input = dialog.getInputEditText();
                                // Input that is empty or only whitespace is ignored, for example "
                                // " sends nothing; otherwise the untrimmed text goes to the host's
                                // loadImage together with the icon and the enquiry id.
                                if (input.length() > 0 && input.getText().toString().trim().length() > 0)
                                    enquiryView.loadImage(holder.smsIcon, (String) item.get("id"), input.getText().toString());
                            }
                        })
                        .show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView attaches rows itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_items_row, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the host's list, so it matches the list that
        // onBindViewHolder reads.
        return enquiryView.getItems().size();
    }
}
