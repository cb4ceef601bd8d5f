/*
 * Lists HeadFee items, each with its name, its amount and a checkbox that mirrors isSelected.
 * Tapping a row flips isSelected on the model object held in the list passed to the constructor,
 * then rebinds only that row. Selection state therefore lives in that shared list, not in the
 * views.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.HeadFee;

import java.util.ArrayList;

public class HeadFeeAdapter extends RecyclerView.Adapter<HeadFeeAdapter.ViewHolder> {
    /**
     * Raw list: onBindViewHolder casts each element to HeadFee, and any other element type throws
     * ClassCastException.
     */
    private ArrayList fees;

    public HeadFeeAdapter(ArrayList fees) {
        this.fees = fees;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int positionInt) {
        final HeadFee headFee = (HeadFee) fees.get(positionInt);
        holder.monthView.setText(headFee.name);
        holder.amountView.setText(headFee.amt + "");
        holder.checkBox.setChecked(headFee.isSelected);
        // The lambda captures the model and the position this holder was bound at.
        holder.itemView.setOnClickListener(v -> toggleSelection(headFee, positionInt, v));

    }

    private void toggleSelection(HeadFee headFee, int positionInt, View v) {
        headFee.isSelected=!headFee.isSelected;
        // Rebinding this single row redraws the checkbox from the isSelected value that was just
        // flipped.
        notifyItemChanged(positionInt);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mheadfee_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return fees.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected EduTextView monthView;
        protected EduTextView amountView;
        protected CheckBox checkBox;

        public ViewHolder(View rootView) {
            super(rootView);
            monthView = rootView.findViewById(R.id.month);
            amountView = rootView.findViewById(R.id.amount);
            checkBox = rootView.findViewById(R.id.cbSelect);
            // The checkbox takes no focus and no clicks, so touches reach the itemView listener.
            // Without this, the box could change its own checked state without the model changing.
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);

        }
    }
}
