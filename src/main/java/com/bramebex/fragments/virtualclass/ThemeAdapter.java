/*
 * Binds a list of KeyValue themes to rows that show each theme's value text and a cropped image
 * loaded from its url. Tapping a row records it as the selected theme, passes the view and
 * position to the listener, and rebinds every row.
 */
package com.bramebex.fragments.virtualclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.KeyValue;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.OnItemClickListener;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private OnItemClickListener listener;
    private KeyValue selectedTheme;
    private ArrayList themes;

    public ThemeAdapter(ArrayList themes, OnItemClickListener listener) {
        this.themes = themes;
        this.listener = listener;
    }

    private void selectTheme(KeyValue theme, int position, View view) {
        selectedTheme = theme;
        listener.onItemClick(view, position);
        // Rebinds all rows after a selection rather than a single item.
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        // The list is untyped, so each element must be a KeyValue or this cast throws.
        final KeyValue themeObject = (KeyValue) themes.get(position);
        holder.nameText.setText(themeObject.value);
        // The position is taken at bind time. It stays valid because every selection rebinds all
        // rows through notifyDataSetChanged.
        holder.itemView.setOnClickListener(view -> selectTheme(themeObject, position, view));

        ImageUtils.loadCroppedImage(holder.thumbnail, themeObject.url);
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mtheme_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    protected class ThemeHolder extends RecyclerView.ViewHolder {
        protected EduTextView nameText;
        protected ImageView thumbnail;

        public ThemeHolder(View itemView) {
            super(itemView);
            this.nameText = (EduTextView) itemView.findViewById(R.id.tvName);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
        }
    }
}
