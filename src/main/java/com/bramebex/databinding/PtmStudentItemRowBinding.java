/*
 * Holds references to the nine required child views of a ptm student row card. inflate builds the
 * row from ptm_student_item_row and hands it to bind. bind checks each child by id in order and
 * throws on the first one missing, so no binding is created with a null field. getRoot returns the
 * CardView root that bind received.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class PtmStudentItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout flSign;

  @NonNull
  public final ImageView ivAddSign;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivSign;

  @NonNull
  public final LinearLayout llOptions;

  @NonNull
  public final EduTextView tvName;

  @NonNull
  public final EduTextView tvRemark;

  @NonNull
  public final EduTextView tvRoll;

  /**
   * Private; reached only from bind once all nine children have been found.
   */
  private PtmStudentItemRowBinding(@NonNull CardView rootView, @NonNull FrameLayout flSign,
      @NonNull ImageView ivAddSign, @NonNull ImageView ivCheck, @NonNull ImageView ivImage,
      @NonNull ImageView ivSign, @NonNull LinearLayout llOptions, @NonNull EduTextView tvName,
      @NonNull EduTextView tvRemark, @NonNull EduTextView tvRoll) {
    this.rootView = rootView;
    this.flSign = flSign;
    this.ivAddSign = ivAddSign;
    this.ivCheck = ivCheck;
    this.ivImage = ivImage;
    this.ivSign = ivSign;
    this.llOptions = llOptions;
    this.tvName = tvName;
    this.tvRemark = tvRemark;
    this.tvRoll = tvRoll;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static PtmStudentItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the return value the row root instead of the parent, while the parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.ptm_student_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView or the final cast throws ClassCastException.
   */
  @NonNull
  public static PtmStudentItemRowBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here with id holding its resource id; for example, if flSign and
    // ivAddSign are found but ivCheck is not, the message names ivCheck and the lookups from
    // ivImage onward never run.
    missingId: {
      id = R.id.flSign;
      FrameLayout flSign = ViewBindings.findChildViewById(rootView, id);
      if (flSign == null) {
        break missingId;
      }

      id = R.id.ivAddSign;
      ImageView ivAddSign = ViewBindings.findChildViewById(rootView, id);
      if (ivAddSign == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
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

      id = R.id.tvName;
      EduTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvRemark;
      EduTextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tvRoll;
      EduTextView tvRoll = ViewBindings.findChildViewById(rootView, id);
      if (tvRoll == null) {
        break missingId;
      }

      return new PtmStudentItemRowBinding((CardView) rootView, flSign, ivAddSign, ivCheck, ivImage,
          ivSign, llOptions, tvName, tvRemark, tvRoll);
    }
    // Converts the id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
