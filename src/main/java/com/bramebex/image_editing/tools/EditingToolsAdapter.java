package com.bramebex.image_editing.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;

import java.util.List;

/**
 * Shows editing tools as icon-and-label rows and passes the tapped row's ToolType to the
 * OnItemSelected listener.
 */
public class EditingToolsAdapter extends
        RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    private List toolModels;
    private OnItemSelected onItemSelected;

   class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);

            // The position is read when the click happens, through getLayoutPosition, so the
            // reported tool matches the row as it is laid out now and not as it was when the
            // holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected.onToolSelected(((ToolModel) toolModels.get(getLayoutPosition())).toolType);
                }
            });
        }
    }

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    public class ToolModel {
        private String name;

        private int iconResId;

        private ToolType toolType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every element of the raw toolModels list must be a ToolModel, or this cast fails.
        ToolModel item = (ToolModel) toolModels.get(position);
        holder.label.setText(item.name);
        holder.icon.setImageResource(item.iconResId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.toolModels.size();
    }
}
