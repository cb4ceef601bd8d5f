/*
 * Feeds a RecyclerView from the visitor list held by a VisitorView and picks one row layout for
 * the whole list from the logged-in user's role id. Binding copies visitor fields into the
 * holder's views and attaches click handlers that capture that row's visitor. A row tap gathers
 * the photo and document into a list and opens ShowImages. The detailed layout also opens the
 * print URL in a browser, launches AddVisitorDetail for editing, and shows a tooltip on the
 * verification icon. Tapped views are dimmed and made unclickable for 150 ms so that a quick
 * second tap is ignored.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.customViews.EduTextView;
import com.bramebex.customViews.ReadMoreTextView;
import com.bramebex.font.CustomTypeFace;
import com.bramebex.fragments.visitor.AddVisitorDetail;
import com.bramebex.fragments.visitor.impli.VisitorView;
import com.bramebex.models.Visitor;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.ImageUtils;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every count, bind and click reads through this view, so the list it returns must match what
     * the adapter was last told about.
     */
    private VisitorView visitorView = null;

    public VisitorAdapter(VisitorView fragment) {
        visitorView = fragment;
    }

    /**
     * The type depends only on the user's role and not on the position, so all rows share one
     * layout: role id 17 gives type 1 and any other role gives type 2.
     */
    @Override
    public int getItemViewType(int position) {
        return visitorView.getHomeScreen().userInfo.getRoleId() == 17 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return visitorView.getVisitors().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the detailed row, with card id, times, print and edit controls; any
        // other type gets the shorter row.
        if (viewType == 1)
            return new VisitorAdapter.VisitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_login_items_row, parent, false));
        else
            return new VisitorAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_items_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (visitorView == null) return;
        // The casts here rely on getVisitors() holding Visitor objects and on the holder class
        // matching the view type chosen in onCreateViewHolder.
        Visitor visitor = (Visitor) visitorView.getVisitors().get(position);
        if (holder.getItemViewType() == 1) {
            VisitorViewHolder viewHolder = (VisitorViewHolder) holder;

            viewHolder.edit.setVisibility(visitorView.isVerificationRequired() ? View.VISIBLE : View.GONE);
            // An is_verified value of 2 hides the icon; otherwise 1 shows the blue check and any
            // other value shows the red cross.
            viewHolder.verifiedIcon.setVisibility(visitor.is_verified == 2 ? View.GONE : View.VISIBLE);
            viewHolder.verifiedIcon.setImageResource(visitor.is_verified == 1 ? R.drawable.ic_blue_check : R.drawable.ic_red_cross);
            viewHolder.name.setText(visitor.name);
            viewHolder.mobile.setText(visitor.mobile_no);
            viewHolder.date.setText(visitor.visiting_date);
            viewHolder.cardId.setText(visitor.card_id);
            // When both times are empty the field is left blank; otherwise they are joined, so in
            // 10:00 and out 11:30 give "10:00 / 11:30".
            if (TextUtils.isEmpty(visitor.in_time) && TextUtils.isEmpty(visitor.out_time)) viewHolder.inOutTime.setText("");
            else viewHolder.inOutTime.setText(visitor.in_time + " / " + visitor.out_time);
            viewHolder.contactPerson.setText(visitor.contact_person);
            // Any exception thrown while setting the address or purpose is swallowed, so the rest
            // of the row still binds.
            try {
                viewHolder.address.setText(visitor.address);
                viewHolder.purpose.setText(visitor.purpose);
            } catch (Exception e) {
            }
            // Print is shown only when there is a print URL, and attachment only when there is a
            // photo or a document.
            viewHolder.print.setVisibility(TextUtils.isEmpty(visitor.print_url) ? View.GONE : View.VISIBLE);
            viewHolder.attachment.setVisibility(TextUtils.isEmpty(visitor.photo) && TextUtils.isEmpty(visitor.documents) ? View.GONE : View.VISIBLE);

            // Listeners are set again on every bind, so a recycled holder acts on its new visitor
            // and never on the previous one.
            viewHolder.itemView.setOnClickListener(v -> {
                onLoginVisitorClick(visitor, v);
            });
            viewHolder.print.setOnClickListener(v -> {
                openPrintUrl(visitor, v);
            });

            viewHolder.edit.setOnClickListener(v -> {
                openEditDetail(visitor, v);
            });

            viewHolder.verifiedIcon.setOnClickListener(v -> {
                showVerificationTooltip(visitor, v);
            });

        } else {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.name.setText(visitor.name);
            viewHolder.mobile.setText(visitor.mobile_no);
            // This layout shows created_date, where the detailed row shows visiting_date.
            viewHolder.date.setText(visitor.created_date);

            try {
                viewHolder.address.setText(visitor.address);
                viewHolder.purpose.setText(visitor.purpose);
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(visitor.photo) && TextUtils.isEmpty(visitor.documents))
                viewHolder.attachment.setVisibility(View.GONE);
            else
                viewHolder.attachment.setVisibility(View.VISIBLE);

            viewHolder.itemView.setOnClickListener(v -> {
                onVisitorRowClick(visitor, v);
            });
        }
    }

    /**
     * The last tooltip shown is kept here so that a tap on any row's icon dismisses it first.
     */
    private SimpleTooltip tooltip;

    /**
     * The text follows is_verified: 1 gives the verified message and any other value gives the
     * not-verified one.
     */
    private void showVerificationTooltip(Visitor visitor, View view) {
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> reenableView(view), 150);
        // Only the latest tooltip is kept in the field, and it is dismissed before a new one
        // is built.
        if (tooltip != null) tooltip.dismiss();
        tooltip = new SimpleTooltip.Builder(visitorView.getHomeScreen())
                .anchorView(view)
                .text(visitor.is_verified == 1 ? "User Verified by Verification Code at the Out-time" : "User not Verified by Verification Code at the Out-time")
                .animated(true)
                .textColor(Color.WHITE)
                .gravity(Gravity.TOP)
                .animated(true)
                .transparentOverlay(true)
                .build();
        tooltip.show();
    }

    /**
     * Undoes the dimming that showVerificationTooltip applies, once its 150 ms delay has passed.
     */
    private static void reenableView(View v) {
        v.setClickable(true);
        v.setAlpha(1.0f);
    }

    /**
     * The visitor is passed under the "VISITOR" extra, and the activity is started from the home
     * screen with request code 9254, so any result comes back to that screen.
     */
    private void openEditDetail(Visitor visitor, View v) {
        ImageUtils.disableTemporarily(v);
        visitorView.getHomeScreen().startActivityForResult(
                new Intent(v.getContext(), AddVisitorDetail.class)
                        .putExtra("VISITOR", visitor), 9254);
    }

    private void onLoginVisitorClick(Visitor visitor, View v) {
        showGallery(v, visitor);
    }

    private void onVisitorRowClick(Visitor visitor, View v) {
        showGallery(v, visitor);
    }

    /**
     * Chrome is tried first by setting its package on the VIEW intent; if that start throws, for
     * example because no matching activity exists, the catch retries with no package so the system
     * picks any handler for the URL.
     */
    private static void openPrintUrl(Visitor visitor, View v) {
        ImageUtils.disableTemporarily(v);
        try {
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitor.print_url)).setPackage("com.android.chrome"));
        } catch (Exception e) {
            e.printStackTrace();
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitor.print_url)));
        }
    }

    private static void restoreView(View v) {
        v.setAlpha(1.0f);
        v.setClickable(true);
    }


    /**
     * Builds at most two entries. The photo always gets media type 1. The document gets 1 when its
     * extension passes isNonEmptyImageExtension and 4 otherwise. A visitor with neither returns
     * early, without dimming the view.
     */
    private void showGallery(View v, Visitor visitor) {
        if (visitorView == null) return;
        ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(visitor.photo)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", visitor.photo);
            map.put("media_type", "1");
            imageList.add(map);
        }
        if (!TextUtils.isEmpty(visitor.documents)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", visitor.documents);
            map.put("media_type", "" + (FileUtils.isNonEmptyImageExtension(FileUtils.getFileExtension(visitor.documents)) ? 1 : 4));
            imageList.add(map);
        }

        if (imageList.size() == 0) return;

        v.setClickable(false);
        v.setAlpha(.5f);
        v.postDelayed(() -> restoreView(v), 150);

        // The list goes in as a Serializable under "gallery", and the viewer starts at index 0
        // with sharing allowed.
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallery", imageList);

        visitorView.getHomeScreen().startActivity(new Intent(visitorView.getHomeScreen(), ShowImages.class)
                .putExtra("position", 0).putExtra("allow_sharing", true).putExtras(bundle));

    }


    /**
     * Holder for the type 1 layout; its views are looked up once so that binding only sets values.
     */
    public class VisitorViewHolder extends RecyclerView.ViewHolder {

        ImageView verifiedIcon;
        ImageView avatar;
        EduTextView name, cardId, inOutTime, mobile, contactPerson, date, attachment, print, edit;

        ReadMoreTextView purpose, address;

        public VisitorViewHolder(@NonNull View itemView) {
            super(itemView);

            verifiedIcon = itemView.findViewById(R.id.ivVerified);
            avatar = itemView.findViewById(R.id.ivAvatar);
            name = itemView.findViewById(R.id.tvName);
            cardId = itemView.findViewById(R.id.tvCardId);
            inOutTime = itemView.findViewById(R.id.tvInOutTime);
            mobile = itemView.findViewById(R.id.tvMobile);
            contactPerson = itemView.findViewById(R.id.tvContactPerson);
            date = itemView.findViewById(R.id.tvDate);
            attachment = itemView.findViewById(R.id.tvAttachment);
            print = itemView.findViewById(R.id.tvPrint);
            edit = itemView.findViewById(R.id.tvEdit);
            purpose = itemView.findViewById(R.id.tvPurpose);
            address = itemView.findViewById(R.id.tvAddress);

            CustomTypeFace fonts = CustomTypeFace.getInstance(itemView.getContext());

            purpose.setTypeface(fonts.regularTypeface);
            address.setTypeface(fonts.regularTypeface);
        }
    }

    /**
     * Holder for the shorter layout. It has no verification, print or edit views, so only type 2
     * rows are cast to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected EduTextView name, mobile, date, attachment;
        protected ReadMoreTextView purpose, address;

        public ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tvName);
            mobile = view.findViewById(R.id.tvMobile);
            date = view.findViewById(R.id.tvDate);
            attachment = view.findViewById(R.id.tvAttachment);
            purpose = view.findViewById(R.id.tvPurpose);
            address = view.findViewById(R.id.tvAddress);


            CustomTypeFace fonts = CustomTypeFace.getInstance(view.getContext());

            purpose.setTypeface(fonts.regularTypeface);
            address.setTypeface(fonts.regularTypeface);
        }
    }
}
