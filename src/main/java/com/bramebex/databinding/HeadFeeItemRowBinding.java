/*
 * Binds the head_fee_item_row layout, a LinearLayout, to three EduTextViews held in headName,
 * paidText and unpaidText. inflate builds the row and passes its root to bind. bind resolves the
 * three children by id and returns the binding, or throws for the first one missing.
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

public final class HeadFeeItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.tvHeadName; paidText and unpaidText come from tvPaid and tvUnpaid.
   */
  @NonNull
  public final EduTextView headName;

  @NonNull
  public final EduTextView paidText;

  @NonNull
  public final EduTextView unpaidText;

  private HeadFeeItemRowBinding(@NonNull LinearLayout rootView, @NonNull EduTextView headName,
      @NonNull EduTextView paidText, @NonNull EduTextView unpaidText) {
    this.rootView = rootView;
    this.headName = headName;
    this.paidText = paidText;
    this.unpaidText = unpaidText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadFeeItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the returned view is the row itself; with attachToParent true
    // the row is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.head_fee_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadFeeItemRowBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.tvHeadName;
      EduTextView headName = ViewBindings.findChildViewById(rootView, id);
      if (headName == null) {
        break missingId;
      }

      id = R.id.tvPaid;
      EduTextView paidText = ViewBindings.findChildViewById(rootView, id);
      if (paidText == null) {
        break missingId;
      }

      id = R.id.tvUnpaid;
      EduTextView unpaidText = ViewBindings.findChildViewById(rootView, id);
      if (unpaidText == null) {
        break missingId;
      }

      // Reached only with all three views found; the cast fails if the inflated root is not a
      // LinearLayout.
      return new HeadFeeItemRowBinding((LinearLayout) rootView, headName, paidText, unpaidText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
