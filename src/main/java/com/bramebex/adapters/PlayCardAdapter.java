/*
 * Shows home-screen play cards, each with a title, a subtitle, an icon and a varying number of
 * key/value lines. setItems copies new data into the adapter's own list and rebinds every row. For
 * each row, the holder's bind sets the texts, parses the colour strings from the data and fills
 * the field lines. Tapping a card that has a non-zero menu_id tells the IHomeView to move to that
 * menu position.
 */
package com.bramebex.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramebex.R;
import com.bramebex.activities.homescreen.impl.IHomeView;
import com.bramebex.models.KeyValue;
import com.bramebex.models.PlayCardData;

import java.util.ArrayList;

public class PlayCardAdapter extends RecyclerView.Adapter<PlayCardAdapter.PlayCardHolder> {

    private IHomeView homeView;
    private ArrayList items;

    public PlayCardAdapter(IHomeView homeView) {
        // The adapter owns this list, so setItems can clear and refill it instead of replacing the
        // reference.
        items = new ArrayList();
        this.homeView = homeView;
    }

    /**
     * The caller's elements are copied in with addAll, so later changes to the caller's list do
     * not reach the adapter until setItems is called again.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PlayCardHolder holder, int position) {
        holder.bind((PlayCardData) items.get(position));
    }

    @Override
    public @NonNull
    PlayCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        return new PlayCardAdapter.PlayCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playcard_view, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class PlayCardHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private LayoutInflater inflater;
        private TextView titleView, subTitleView;
        private ImageView iconView;
        private LinearLayout fieldsLayout;

        public PlayCardHolder(View view) {
            super(view);
            inflater = LayoutInflater.from(view.getContext());
            titleView = view.findViewById(R.id.tvTitle);
            subTitleView = view.findViewById(R.id.tvSubTitle);
            iconView = view.findViewById(R.id.ivIcon);
            fieldsLayout = view.findViewById(R.id.llFields);
            rootView = view;
        }

        private void onItemClick(PlayCardData data, View view) {
            // A menu_id of 0 marks a card with no linked menu, and tapping it does nothing.
            if (data.menu_id == 0) {
                return; // Non Linked card
            }
            homeView.setPosition(data.menu_id);
        }

        private void applyCardColor(CardView view, String color) {
            if (TextUtils.isEmpty(color)) {
                return;
            }
            // Color.parseColor throws on a string it cannot read (for example "blue1"). The
            // exception is caught, so the card keeps whatever background colour it already had.
            try {
                view.setCardBackgroundColor(Color.parseColor(color));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void applyTextColor(TextView view, String color) {
            if (TextUtils.isEmpty(color)) {
                return;
            }
            try {
                view.setTextColor(Color.parseColor(color));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void bind(PlayCardData data) {

            titleView.setText(data.title);
            subTitleView.setText(data.sub_title);

            applyTextColor(titleView, data.title_color);
            applyTextColor(subTitleView, data.sub_title_color);
            // The cast requires the root of item_playcard_view to be a CardView.
            applyCardColor((CardView) rootView, data.card_color);

            // When there is no image path, a bundled icon is shown and Glide is not called.
            if (TextUtils.isEmpty(data.img_path)) {
                iconView.setImageResource(R.drawable.icn_attendance);
            } else {
                // The request is sized to the icon view's current width and drawn centre-inside
                // with a circular crop.
                Glide.with(iconView).load(data.img_path).override(iconView.getWidth()).centerInside().circleCrop().into(iconView);
            }

            // The old lines are cleared first so that a recycled holder does not keep the field
            // lines of the card it showed before.
            fieldsLayout.removeAllViews();

            for (KeyValue keyValue : data.data) {
                // Passing the parent with false gives the inflated line its layout params without
                // attaching it. It is attached by addView below.
                View view = inflater.inflate(R.layout.playcard_sub_item, fieldsLayout, false);
                TextView nameView = view.findViewById(R.id.tvName);
                TextView valueView = view.findViewById(R.id.tvValue);

                nameView.setText(keyValue.key);
                valueView.setText(keyValue.value);

                applyTextColor(nameView, keyValue.key_color);
                applyTextColor(valueView, keyValue.value_color);

                fieldsLayout.addView(view);
            }

            // The listener is set again on every bind so that the lambda captures this card's data
            // and not the data of an earlier card.
            rootView.setOnClickListener(view -> onItemClick(data, view));
        }
    }
}
