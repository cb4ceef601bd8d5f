/*
 * Holds references to the fourteen required child views of a ptm item row and to its CardView
 * root. inflate creates the row from the ptm_item_row layout, optionally adds it to a parent and
 * passes it to bind. bind looks up each child by id in declaration order and throws naming the
 * first one missing, so a returned binding has every field set. The fields are final and stay tied
 * to the view tree given to bind.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class PtmItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout flSign;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivDateIcon;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ProgressBar ivProgressBar;

  @NonNull
  public final ImageView ivSign;

  @NonNull
  public final LinearLayout llOptions;

  @NonNull
  public final EduTextView tvCount;

  @NonNull
  public final EduTextView tvDate;

  @NonNull
  public final EduTextView tvDay;

  @NonNull
  public final EduTextView tvDesc;

  @NonNull
  public final EduTextView tvRemark;

  @NonNull
  public final EduTextView tvTitle;

  /**
   * Private; bind is its only caller and passes the children only after each lookup has returned
   * non-null.
   */
  private PtmItemRowBinding(@NonNull CardView rootView, @NonNull FrameLayout flSign,
      @NonNull ImageView ivArrow, @NonNull ImageView ivCheck, @NonNull ImageView ivDateIcon,
      @NonNull ImageView ivDelete, @NonNull ProgressBar ivProgressBar, @NonNull ImageView ivSign,
      @NonNull LinearLayout llOptions, @NonNull EduTextView tvCount, @NonNull EduTextView tvDate,
      @NonNull EduTextView tvDay, @NonNull EduTextView tvDesc, @NonNull EduTextView tvRemark,
      @NonNull EduTextView tvTitle) {
    this.rootView = rootView;
    this.flSign = flSign;
    this.ivArrow = ivArrow;
    this.ivCheck = ivCheck;
    this.ivDateIcon = ivDateIcon;
    this.ivDelete = ivDelete;
    this.ivProgressBar = ivProgressBar;
    this.ivSign = ivSign;
    this.llOptions = llOptions;
    this.tvCount = tvCount;
    this.tvDate = tvDate;
    this.tvDay = tvDay;
    this.tvDesc = tvDesc;
    this.tvRemark = tvRemark;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static PtmItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row itself rather than the parent, while
    // still using the parent to build layout params.
    View root = inflater.inflate(R.layout.ptm_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the newly inflated tree, so a layout missing any of the fourteen ids fails here
    // with NullPointerException.
    return bind(root);
  }

  /**
   * rootView must be a CardView; otherwise the cast in the return throws ClassCastException, but
   * only after all fourteen lookups pass.
   */
  @NonNull
  public static PtmItemRowBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so it names the view whose lookup failed.
    int id;
    // Control leaves this block either by the return or by a break; for example, if flSign through
    // llOptions are found and tvCount is not, the break leaves id as R.id.tvCount and the
    // remaining five lookups are skipped.
    missingId: {
      id = R.id.flSign;
      FrameLayout flSign = ViewBindings.findChildViewById(rootView, id);
      if (flSign == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivDateIcon;
      ImageView ivDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDateIcon == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivProgressBar;
      ProgressBar ivProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (ivProgressBar == null) {
        break missingId;
      }

      id = R.id.ivSign;
      ImageView ivSign = ViewBindings.findChildViewById(rootView, id);
      if (ivSign == null) {
        break missingId;
      }

      id = R.id.llOptions;
      LinearLayout llOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOptions == null) {
        break missingId;
      }

      id = R.id.tvCount;
      EduTextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDate;
      EduTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDay;
      EduTextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      EduTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvRemark;
      EduTextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      EduTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PtmItemRowBinding((CardView) rootView, flSign, ivArrow, ivCheck, ivDateIcon,
          ivDelete, ivProgressBar, ivSign, llOptions, tvCount, tvDate, tvDay, tvDesc, tvRemark,
          tvTitle);
    }
    // Converts the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
