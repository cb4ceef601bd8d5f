/*
 * Binds the two text views of a remarks list row whose root is a LinearLayout. inflate builds the
 * row from remarks_list_item_row, optionally adds it to a parent and calls bind. bind fails with
 * NullPointerException if either child is missing and otherwise returns the root and both views.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class RemarksListItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EduTextView tvDate;

  @NonNull
  public final EduTextView tvItem;

  private RemarksListItemRowBinding(@NonNull LinearLayout rootView, @NonNull EduTextView tvDate,
      @NonNull EduTextView tvItem) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvItem = tvItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent; with false, the row is returned unattached.
   */
  @NonNull
  public static RemarksListItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated row, not the parent, is what gets returned and bound.
    View root = inflater.inflate(R.layout.remarks_list_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout or the cast in the return throws ClassCastException; tvDate is
   * looked up first, so if both children are missing the message names tvDate.
   */
  @NonNull
  public static RemarksListItemRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvDate;
      EduTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvItem;
      EduTextView tvItem = ViewBindings.findChildViewById(rootView, id);
      if (tvItem == null) {
        break missingId;
      }

      return new RemarksListItemRowBinding((LinearLayout) rootView, tvDate, tvItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
