/*
 * Fills the side navigation drawer from the HomeView's menu items, each row showing an icon and a
 * name. A tap goes to onItemClick, which chooses an action by the item's id. Ids 1002 to 1006
 * handle logout, change password, switch account, the about page and a session change. Any other
 * id selects that row's position in the home view. Whatever the branch, the home view's progress
 * indicator is shown afterwards. A null HomeView gives an empty list.
 */
package com.bramebex.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.homescreen.impl.HomeView;
import com.bramebex.activities.password.ChangePassword;
import com.bramebex.activities.switchaccount.AddSwitchAccount;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.models.EduMenuItem;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ImageUtils;

public class SideNavAdapter extends RecyclerView.Adapter<SideNavAdapter.ViewHolder> {

    private final HomeView homeView;

    public SideNavAdapter(HomeView homeView) {
        this.homeView = homeView;
    }

    private void onItemClick(EduMenuItem item, int position, View view) {
        if (homeView != null) {
            if (item.id == 1002) {
                homeView.logout(view);
            } else if (item.id == 1004) {
                view.getContext().startActivity(new Intent(view.getContext(), AddSwitchAccount.class));
            } else if (item.id == 1003) {
                view.getContext().startActivity(new Intent(view.getContext(), ChangePassword.class));
            } else if (item.id == 1006) {
                ImageUtils.disableTemporarily(view);
                homeView.onSessionChanged();
            } else if (item.id == 1005) {
                if (Connectivity.isConnected(view.getContext())) {
                    // The about page opens only when a connection is present. Otherwise a toast is
                    // shown and no activity starts.
                    view.getContext().startActivity(new Intent(view.getContext(), EduInnoWebviewActivity.class)
                            .putExtra("url", homeView.getActivity().userInfo.getAboutUsUrl()).putExtra("about", true));
                } else {
                    AppToast.showToastStringResOnUiThread(view.getContext(), R.string.internet);
                }
            } else {
                // Other items are selected by their adapter position, not their id, so the
                // position must match the order of getMenuItems().
                homeView.setSelectedItem(position);
            }

            // Progress is shown after every branch, including the offline toast and the opening of
            // other activities.
            homeView.showProgress();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (homeView == null) {
            return;
        }

        EduMenuItem item = (EduMenuItem) homeView.getMenuItems().get(position);
        holder.nameView.setText(item.getName());
        holder.iconView.setImageResource(item.getIcon());

        // The position is captured when the row is bound, and that value is what setSelectedItem
        // later receives.
        holder.itemView.setOnClickListener(view -> onItemClick(item, position, view));
    }

    @Override
    public SideNavAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.side_nav_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return homeView == null ? 0 : homeView.getMenuItems().size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;
        protected ImageView iconView;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
