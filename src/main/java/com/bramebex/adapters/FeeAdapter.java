/*
 * Lists one fee row per item from the maps that SchoolFeeView.getItems returns, showing month,
 * amount and expected amount. Items are read fresh on every bind. A null SchoolFeeView gives zero
 * rows, and bind returns early in that case.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.ceologin.fee.SchoolFeeView;
import com.bramebex.customViews.EduTextView;

import java.util.HashMap;

public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.ViewHolder> {

    private SchoolFeeView feeView;

    public FeeAdapter(SchoolFeeView feeView) {
        this.feeView = feeView;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (feeView == null) {
            return;
        }
        final HashMap item = (HashMap) feeView.getItems().get(position);
        holder.monthView.setText((CharSequence) item.get("month"));
        holder.amountView.setText((CharSequence) item.get("amount"));
        // expected_amount is shown in the paid column; a missing key shows empty text.
        holder.paidView.setText((CharSequence) item.get("expected_amount"));
    }

    @Override
    public FeeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mfee_structure_row, parent, false);
        return new FeeAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (feeView == null) ? 0 : feeView.getItems().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected EduTextView monthView;
        protected EduTextView amountView;
        protected EduTextView paidView;

        public ViewHolder(View itemView) {
            super(itemView);
            monthView = (EduTextView) itemView.findViewById(R.id.month);
            amountView = (EduTextView) itemView.findViewById(R.id.amount);
            // The paid column and its divider are made visible once per holder, so every row shows
            // three columns.
            itemView.findViewById(R.id.dividerPaid).setVisibility(View.VISIBLE);
            paidView = (EduTextView) itemView.findViewById(R.id.paid);
            paidView.setVisibility(View.VISIBLE);
        }

    }
}
