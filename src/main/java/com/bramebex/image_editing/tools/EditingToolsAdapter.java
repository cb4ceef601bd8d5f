/*
 * Supplies a RecyclerView with one row per editing tool, each showing a label and icon from a list
 * built once in the constructor. onCreateViewHolder inflates the row layout, onBindViewHolder
 * fills it from the ToolModel at that position, and a tap looks up the same list by position and
 * hands that tool's ToolType to the OnItemSelected callback.
 */
package com.bramebex.image_editing.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;

import java.util.ArrayList;
import java.util.List;

public class EditingToolsAdapter extends
        RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    /**
     * Raw List of ToolModel entries, so every read needs a cast; its order is the row order on
     * screen.
     */
    private List toolModels;
    private OnItemSelected onItemSelected;

    /**
     * The tools EditPhotoActivity draws with, each reported to the listener when tapped.
     */
    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
        toolModels = new ArrayList<>();
        // Only BRUSH and ERASER are added, so no other ToolType value ever reaches the callback
        // from this adapter; a new tool needs an entry here.
        toolModels.add(new ToolModel("Brush", android.R.drawable.ic_menu_edit, ToolType.BRUSH));
        toolModels.add(new ToolModel("Eraser", android.R.drawable.ic_menu_revert, ToolType.ERASER));
    }

   class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives this row's index, the same index onBindViewHolder
                    // used, so the callback receives the tool shown in the tapped row.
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

        ToolModel(String name, int iconResId, ToolType toolType) {
            this.name = name;
            this.iconResId = iconResId;
            this.toolType = toolType;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToolModel item = (ToolModel) toolModels.get(position);
        holder.label.setText(item.name);
        holder.icon.setImageResource(item.iconResId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.toolModels.size();
    }
}
