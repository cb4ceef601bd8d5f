/*
 * Shows trending menu entries with a title and icon, and sends a tapped entry's menu id to the
 * home view. setItems copies the given data into the adapter's own list and redraws every row.
 * Each holder binds one TrendingData, loading the icon with Glide or falling back to a bundled
 * drawable.
 */
package com.bramebex.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramebex.R;
import com.bramebex.activities.homescreen.impl.IHomeView;
import com.bramebex.models.TrendingData;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingHolder> {
    /**
     * Owned by the adapter and starts empty, so getItemCount is 0 until setItems runs.
     */
    private ArrayList trendingItems = new ArrayList<>();
    private IHomeView homeView;

    public TrendingAdapter(IHomeView view) {
        homeView = view;
    }

    /**
     * Copies rather than keeps the caller's list, so later changes to that list do not reach the
     * adapter until setItems is called again.
     */
    public void setItems(ArrayList trendingData) {
        trendingItems.clear();
        trendingItems.addAll(trendingData);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingHolder holder, int position) {
        holder.bind((TrendingData) this.trendingItems.get(position));
    }

    @NonNull
    @Override
    public TrendingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrendingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending_view, parent, false));
    }

    @Override
    public int getItemCount() {
        return trendingItems.size();
    }

    protected class TrendingHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView titleText;

        public TrendingHolder(View view) {
            super(view);
            this.rootView = view;
            this.titleText = (TextView) view.findViewById(R.id.tvTitle);
            this.iconView = (ImageView)view.findViewById(R.id.ivIcon);
        }

        private void onItemClicked(TrendingData trendingData, View view) {
            // A menu id of 0 is treated as nothing to open, and the tap is ignored.
            if (trendingData.menu_id == 0) {
                return;
            }
            homeView.setPosition(trendingData.menu_id);
        }

        public void bind(TrendingData trendingData) {
            titleText.setText(trendingData.menu_name);
            // A null or empty icon_url uses the bundled drawable with no network load.
            if (TextUtils.isEmpty(trendingData.icon_url)) {
               iconView.setImageResource(R.drawable.icn_attendance);
            } else {
                // The requested size is the icon view's current width at bind time.
                Glide.with(iconView).load(trendingData.icon_url).override(iconView.getWidth()).circleCrop().centerInside().into(iconView);
            }
            // The listener is set on each bind so a recycled row acts on its current entry.
            rootView.setOnClickListener((v) -> this.onItemClicked(trendingData, v));
        }
    }
}
