/*
 * Lists EduMenuItem entries as title-and-icon rows, and a tapped item's id goes to the home view
 * through setPosition. The list is passed in once at construction and read directly, so later
 * changes need a notify call before they show.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.homescreen.impl.IHomeView;
import com.bramebex.models.EduMenuItem;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private IHomeView homeView;
    /**
     * A raw list. onBindViewHolder casts every element to EduMenuItem, so an element of another
     * type fails at bind time.
     */
    private ArrayList menuItems;

    public MenuAdapter(IHomeView homeView, ArrayList menuItems) {
        this.homeView = homeView;
        this.menuItems = menuItems;
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        EduMenuItem eduMenuItem = (EduMenuItem) menuItems.get(position);
        holder.bind(eduMenuItem);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Non-static so the click handler can reach the outer adapter's homeView.
     */
    protected class MenuHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView titleView;
        private final ImageView iconView;
        private int iconPadding;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.iconView = itemView.findViewById(R.id.ivIcon);
            this.iconPadding = itemView.getResources().getDimensionPixelSize(R.dimen.size_8);
        }

        private void onItemClick(EduMenuItem item, View view) {
            // Passes the item's own id, not its row position, so row order and ids need not match.
            homeView.setPosition(item.id);
        }

        public void bind(EduMenuItem item) {
            titleView.setText(item.getName());
            iconView.setImageResource(item.getIcon());
            // Set on every bind, so a recycled row reports the item it now shows.
            rootView.setOnClickListener(view -> {
                onItemClick(item, view);
            });
        }
    }
}
