/*
 * Binds the creation_media_item_row layout, a CardView, to three ImageViews: a delete icon, a play
 * icon and a thumbnail. inflate builds the tree and passes its root to bind, which resolves each
 * child by id in turn and fails on the first one absent.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;

public final class CreationMediaItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Filled from R.id.ivDelete, so the field name and the layout id differ; playIcon likewise comes
   * from R.id.ivPlay.
   */
  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView thumb;

  private CreationMediaItemRowBinding(@NonNull CardView rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView playIcon, @NonNull ImageView thumb) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.playIcon = playIcon;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreationMediaItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the row itself rather than parent, which is what
    // bind needs; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.creation_media_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreationMediaItemRowBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several views are missing only the first, here
      // ivDelete, is named in the exception.
      id = R.id.ivDelete;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      return new CreationMediaItemRowBinding((CardView) rootView, deleteIcon, playIcon, thumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
