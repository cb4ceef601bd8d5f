package com.bramebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.result.impli.SelectClassView;
import com.bramebex.models.Specification;

/**
 * Adapter for displaying list of class specifications in a RecyclerView.
 * Shows class name with a colored indicator circle and handles click events.
 */
@Keep
public class ClassSpecificationAdapter extends RecyclerView.Adapter<ClassSpecificationAdapter.ViewHolder> {
    /**
     * Counts binds across all rows and picks the indicator colour. It lives in the adapter, not in
     * a row, so it keeps running across scrolling and data changes.
     */
    private int index = 0;
    SelectClassView mSelectClassView;

    /**
     * Constructor for ClassSpecificationAdapter
     * @param mSelectClassView View interface to notify about class selection
     */
    public ClassSpecificationAdapter(SelectClassView mSelectClassView) {
        this.mSelectClassView = mSelectClassView;
    }

    /**
     * ViewHolder class for managing views of each item in the RecyclerView
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View rowView;
        protected EduTextView titleView;
        protected EduTextView subTitleView;
        protected EduTextView agoView;
        protected ProgressBar progressBar;
        protected EduTextView indicatorCircle;

        /**
         * Constructor for ViewHolder - initializes all views from layout
         * @param itemView The root view of the item layout
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            this.titleView = (EduTextView) itemView.findViewById(R.id.title);
            this.subTitleView = (EduTextView) itemView.findViewById(R.id.subTitle);
            this.agoView = (EduTextView) itemView.findViewById(R.id.ago);
            this.indicatorCircle = (EduTextView) itemView.findViewById(R.id.indiCircle);
            this.progressBar = itemView.findViewById(R.id.mProgressBar);
            this.agoView.setVisibility(View.GONE);
            this.subTitleView.setVisibility(View.GONE);
            // With subtitle and ago hidden above, the title block is centred vertically in the
            // row. The cast requires llTitle to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.llTitle).getLayoutParams();
            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
    }

    /**
     * Sets the background color of the indicator circle from a running counter
     * that cycles through ten colors on successive binds
     * @param holder The ViewHolder being bound
     * @param mContext Context for accessing color resources
     */
    private void setIndicateColor(ViewHolder holder, Context mContext){
        // Wraps after ten colours, so binds 0, 10 and 20 all get colorPrimary.
        if (index == 10){
            index = 0;
        }
        if (index == 0){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.colorPrimary));
        }else if(index == 1){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.orange));
        }else if(index == 2){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_blue_dark));
        }else if(index == 3){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_green_light));
        }else if(index == 4){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_orange_light));
        }else if(index == 5){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_blue_bright));
        }else if(index == 6){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_orange_dark));
        }else if(index == 7){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_green_dark));
        }else if(index == 8){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, android.R.color.holo_purple));
        }else if (index == 9){
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.present));
        }else{
            holder.indicatorCircle.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.absent));
        }
        // Advanced after every bind, so a row's colour depends on how many binds came before it,
        // not on its position. A row rebound after scrolling can come back in a different colour.
        index += 1;
    }

    /**
     * Returns the total number of items in the adapter
     * @return Number of specifications/classes
     */
    @Override
    public int getItemCount() {
        // The count is read from the view's live list on every call, and the adapter keeps no
        // copy. After the list changes, the adapter must be notified.
        return mSelectClassView.getSpecifications().size();
    }

    /**
     * Binds data to the ViewHolder at the specified position
     * @param holder The ViewHolder to bind data to
     * @param position Position in the list
     */
    @Override
    public void onBindViewHolder(@NonNull ClassSpecificationAdapter.ViewHolder holder, int position) {
        // Elements of the view's list must be Specification objects, or the cast throws
        // ClassCastException.
        Specification specification = (Specification) mSelectClassView.getSpecifications().get(position);
        holder.titleView.setText(specification.getClass_name());
        // The first character of the class name becomes the circle's letter. An empty name throws
        // StringIndexOutOfBoundsException.
        holder.indicatorCircle.setText(specification.getClass_name().charAt(0)+"");
        setIndicateColor(holder, holder.titleView.getContext());
        // The listener captures this specification and this holder's progress bar, so a click
        // reports the row as it was bound.
        holder.rowView.setOnClickListener(v -> {
            mSelectClassView.onSpecificationClicked(specification, holder.progressBar, v);
        });
    }

    /**
     * Creates a new ViewHolder by inflating the item row layout
     * @param parent ViewGroup into which the new View will be added
     * @param viewType The view type of the new View (unused)
     * @return A new ViewHolder instance
     */
    @NonNull
    @Override
    public ClassSpecificationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.malmanac_items_row, parent, false);
        return new ClassSpecificationAdapter.ViewHolder(rowView);
    }
}
