/*
 * Lists transport users with their attendance state and lets the operator mark each one present or
 * absent. Binding turns a user's AttendanceStatus into either a coloured status label or a pair of
 * mark buttons, plus a toggle text for users already marked. Each tap goes to the
 * TransportAttendancePresenter along with the row's adapter position, this adapter and the shared
 * response listener. A dialog shows extra user info, and profile pictures load through Glide.
 */
package com.bramebex.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.transport.OtherInfoDialog;
import com.bramebex.fragments.transport.impl.TransportAttendancePresenter;
import com.bramebex.models.AttendanceStatus;
import com.bramebex.models.TransportUser;
import com.bramebex.networkOperations.NetworkRequest;

import java.util.ArrayList;

public class TransportAttendanceAdapter extends RecyclerView.Adapter<TransportAttendanceAdapter.ViewHolder> {
    /**
     * Same list instance the constructor received; updateUsers clears and refills it rather than
     * replacing it.
     */
    private ArrayList users;
    private FragmentManager fragmentManager;
    private TransportAttendancePresenter presenter;
    private NetworkRequest.ResponseListener responseListener;
    /**
     * Last info dialog shown, kept so a later tap can cancel it first.
     */
    private OtherInfoDialog otherInfoDialog;

    public TransportAttendanceAdapter(FragmentManager fragmentManager, ArrayList users
            , TransportAttendancePresenter presenter, NetworkRequest.ResponseListener responseListener) {
        this.fragmentManager = fragmentManager;
        this.users = users;
        this.presenter = presenter;
        this.responseListener = responseListener;
    }

    // Returns the visibility for the absent label of a user on leave
    private int applyLeaveMark(TransportUser user, ViewHolder holder) {
        if (user.isLeaveMark == 1) {
            holder.absentText.setText("P");
            holder.absentText.setBackgroundTintList(ContextCompat.getColorStateList(holder.absentText.getContext(), R.color.present));
            return View.VISIBLE;
        }
        return View.GONE;
    }

    private static void restoreClickable(View view) {
        view.setClickable(true);
    }

    private void onOtherInfoClicked(TransportUser user, View view) {
        view.setClickable(false);
        view.postDelayed(() -> restoreClickable(view), 150);
        showOtherInfo(user);
    }

    private static void restoreClickableAfterMark(View view) {
        view.setClickable(true);
    }

    /**
     * Picks the status from the toggle's current text: if it equals "Mark Absent" the tap sends
     * ABSENT, and any other text sends PRESENT. The view stays disabled for 100 ms, so a quick
     * burst of taps makes one presenter call.
     */
    private void onMarkClicked(@NonNull ViewHolder holder, TransportUser user, View view) {
        view.setClickable(false);
        presenter.markAttendance(holder.getAbsoluteAdapterPosition(), user, this,
                holder.absentText.getText().toString().equals("Mark Absent") ? AttendanceStatus.ABSENT : AttendanceStatus.PRESENT, responseListener);
        view.postDelayed(() -> restoreClickableAfterMark(view), 100);
    }

    private static void restoreClickableAfterAbsent(View view) {
        view.setClickable(true);
    }

    /**
     * Acts only while the user has no status, matching the rows where the mark buttons are shown.
     */
    private void onAbsentClicked(TransportUser user, @NonNull ViewHolder holder, View view) {
        if (user.attendance_status == AttendanceStatus.NONE) {
            view.setClickable(false);
            presenter.markAttendance(holder.getAbsoluteAdapterPosition(), user, this, AttendanceStatus.ABSENT, responseListener);
            view.postDelayed(() -> restoreClickableAfterAbsent(view), 100);
        }
    }

    private static void restoreClickableAfterPresent(View view) {
        view.setClickable(true);
    }

    /**
     * Same NONE guard and 100 ms tap guard as the absent handler, sending PRESENT instead.
     */
    private void onPresentClicked(TransportUser user, @NonNull ViewHolder holder, View view) {
        if (user.attendance_status == AttendanceStatus.NONE) {
            view.setClickable(false);
            presenter.markAttendance(holder.getAbsoluteAdapterPosition(), user, this, AttendanceStatus.PRESENT, responseListener);
            view.postDelayed(() -> restoreClickableAfterPresent(view), 100);
        }
    }

    /**
     * Cancelling a still-showing dialog first keeps at most one dialog created by this adapter on
     * screen.
     */
    private void showOtherInfo(TransportUser user) {
        if (otherInfoDialog != null && otherInfoDialog.isDialogShowing()) {
            otherInfoDialog.cancelDialog();
        }
        otherInfoDialog = new OtherInfoDialog();
        otherInfoDialog.setUser(user);
        otherInfoDialog.show(fragmentManager, "otherInfo");
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    void loadUserImage(String image, ImageView userPicView, int width) {
        // Null, empty or non-"http" values fall back to the bundled profile icon with no request
        // made; "https" addresses pass because they share the prefix.
        if (image == null || image.isEmpty() || !image.startsWith("http")) {
            userPicView.setImageResource(R.drawable.profile_pic_icon);
        } else {
            // A width of 0, as happens before the view is laid out, becomes 400, giving a 400×400
            // override. The same value is used for both sides so the circle crop stays round.
            if (width == 0) {
                width = 400;
            }
            // Using the application context ties the Glide request to the application lifecycle
            // rather than to the hosting screen.
            Glide.with(userPicView.getContext().getApplicationContext())
                    .load(image)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .error(R.drawable.profile_pic_icon)
                            .placeholder(R.drawable.profile_pic_icon)
                            .override(width, width)
                    ).into(userPicView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TransportUser user = (TransportUser) users.get(position);
        holder.nameText.setText(user.first_name + " " + user.last_name);

        // With admission_no "A12" and user_role "Student" the line reads "Student (A12)"; a null
        // or empty admission_no shows the role alone.
        if (!TextUtils.isEmpty(user.admission_no)) {
            holder.rollText.setText(user.user_role + " (" + user.admission_no + ")");
        } else {
            holder.rollText.setText(user.user_role);
        }

        // These defaults cover the NONE case and any unmatched status: no status label, toggle
        // hidden, mark buttons shown.
        boolean showStatus = true;
        int absentVisibility = View.GONE;
        int color = 0;
        // An ABSENT row offers mark_present in the present colour while its status label uses the
        // absent colour; the PRESENT branch mirrors this.
        if (user.attendance_status == AttendanceStatus.ABSENT) {
            holder.absentText.setText(R.string.mark_present);
            holder.absentText.setTextColor(ContextCompat.getColor(holder.absentText.getContext(), R.color.present));
            holder.absentText.setBackgroundTintList(ContextCompat.getColorStateList(holder.absentText.getContext(), R.color.present));
            color = ContextCompat.getColor(holder.markPresentText.getContext(), R.color.absent);
            absentVisibility = View.VISIBLE;
        } else if (user.attendance_status == AttendanceStatus.PRESENT) {
            color = ContextCompat.getColor(holder.markPresentText.getContext(), R.color.present);
            holder.absentText.setText(R.string.mark_absent);
            holder.absentText.setTextColor(ContextCompat.getColor(holder.absentText.getContext(), R.color.absent));
            holder.absentText.setBackgroundTintList(ContextCompat.getColorStateList(holder.absentText.getContext(), R.color.absent));
            absentVisibility = View.VISIBLE;
        } else if (user.attendance_status == AttendanceStatus.HALF_LEAVE) {
            color = ContextCompat.getColor(holder.markPresentText.getContext(), R.color.half_leave);
            absentVisibility = applyLeaveMark(user, holder);
        } else if (user.attendance_status == AttendanceStatus.LEAVE) {
            color = ContextCompat.getColor(holder.markPresentText.getContext(), R.color.leave);
            absentVisibility = applyLeaveMark(user, holder);
        } else {
            showStatus = false;
        }

        // Set for every status so a recycled row never keeps a stale toggle.
        holder.absentText.setVisibility(absentVisibility);

        // Exactly one of the status label and the mark layout is visible per row. The label text
        // is the enum's toString, on the colour chosen above.
        if (showStatus) {
            holder.getMarkLayout(holder).setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(user.attendance_status.toString());
            holder.statusText.setBackgroundColor(color);
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.getMarkLayout(holder).setVisibility(View.VISIBLE);
        }

        // The info icon shows only when otherInfo has entries.
        holder.getInfoIcon(holder).setVisibility(user.otherInfo.size() > 0 ? View.VISIBLE : View.GONE);


        // Listeners are rebound on each bind so they capture the current user, while the handlers
        // still read the holder's live position.
        holder.getInfoIcon(holder).setOnClickListener((v) -> this.onOtherInfoClicked(user, v));
        holder.absentText.setOnClickListener((v) -> this.onMarkClicked(holder, user, v));
        holder.markAbsentText.setOnClickListener((v) -> this.onAbsentClicked(user, holder, v));
        holder.markPresentText.setOnClickListener((v) -> this.onPresentClicked(user, holder, v));

        // getWidth can be 0 on the first bind before layout, which loadUserImage turns into 400.
        loadUserImage(user.image, holder.getUserPic(holder), holder.getUserPic(holder).getWidth());

        holder.getUserPic(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @NonNull
    @Override
    public TransportAttendanceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_user_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Replaces the contents of the shared list and redraws every row, sending no per-item change
     * notifications.
     */
    public void updateUsers(ArrayList users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views. The picture, mark layout and info icon are private and read
     * through the accessors below, each of which returns the field of the holder passed in.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        EduTextView nameText;
        EduTextView rollText;
        EduTextView statusText;
        EduTextView markPresentText;
        EduTextView markAbsentText;
        EduTextView absentText;
        private ImageView userPicView;
        private LinearLayout markLayout;
        private ImageView infoIcon;

        ViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (EduTextView) view.findViewById(R.id.name);
            markLayout = (LinearLayout) view.findViewById(R.id.llMark);
            rollText = (EduTextView) view.findViewById(R.id.roll);
            statusText = (EduTextView) view.findViewById(R.id.status);
            markPresentText = (EduTextView) view.findViewById(R.id.tvMarkPresent);
            markAbsentText = (EduTextView) view.findViewById(R.id.tvMarkAbsent);
            absentText = (EduTextView) view.findViewById(R.id.tvAbsent);
            userPicView = (ImageView) view.findViewById(R.id.userPic);
            infoIcon = (ImageView) view.findViewById(R.id.ivInfo);
        }

        ImageView getUserPic(ViewHolder holder) {
            return holder.userPicView;
        }

        ImageView getInfoIcon(ViewHolder holder) {
            return holder.infoIcon;
        }

        LinearLayout getMarkLayout(ViewHolder holder) {
            return holder.markLayout;
        }
    }
}
