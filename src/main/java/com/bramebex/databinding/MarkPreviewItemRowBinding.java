/*
 * Gives typed access to the views of a mark preview row whose root is a CardView. inflate builds
 * the row from the mark_preview_item_row layout, optionally adds it to a parent, then passes it to
 * bind. bind looks up the ten required children by id in a fixed order and throws naming the first
 * one absent. The resulting object keeps references to exactly those children plus the root, and
 * getRoot returns the CardView so the caller can place or attach it.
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
import com.bramebex.customViews.EduTextView;

public final class MarkPreviewItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EduTextView grade;

  @NonNull
  public final EduTextView mark;

  @NonNull
  public final EduTextView name;

  @NonNull
  public final EduTextView tvAttendanceRemark;

  @NonNull
  public final EduTextView tvMarkSheetRemark;

  @NonNull
  public final EduTextView tvPromotedRemark;

  @NonNull
  public final EduTextView tvReg;

  @NonNull
  public final EduTextView tvTotalAttendance;

  @NonNull
  public final EduTextView tvTotalWorkingDays;

  @NonNull
  public final ImageView userPic;

  /**
   * Private and unchecked; only bind calls it, after every child has been found.
   */
  private MarkPreviewItemRowBinding(@NonNull CardView rootView, @NonNull EduTextView grade,
      @NonNull EduTextView mark, @NonNull EduTextView name,
      @NonNull EduTextView tvAttendanceRemark, @NonNull EduTextView tvMarkSheetRemark,
      @NonNull EduTextView tvPromotedRemark, @NonNull EduTextView tvReg,
      @NonNull EduTextView tvTotalAttendance, @NonNull EduTextView tvTotalWorkingDays,
      @NonNull ImageView userPic) {
    this.rootView = rootView;
    this.grade = grade;
    this.mark = mark;
    this.name = name;
    this.tvAttendanceRemark = tvAttendanceRemark;
    this.tvMarkSheetRemark = tvMarkSheetRemark;
    this.tvPromotedRemark = tvPromotedRemark;
    this.tvReg = tvReg;
    this.tvTotalAttendance = tvTotalAttendance;
    this.tvTotalWorkingDays = tvTotalWorkingDays;
    this.userPic = userPic;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly;
   * with false, parent may be null.
   */
  @NonNull
  public static MarkPreviewItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row root rather than the parent, while
    // still using the parent to build layout params; adding the row is left to the branch below.
    View root = inflater.inflate(R.layout.mark_preview_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView, or the cast in the return throws ClassCastException after all
   * lookups succeed.
   */
  @NonNull
  public static MarkPreviewItemRowBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view; for example, if
    // grade and mark are found but name is absent, id is R.id.name when control reaches the throw.
    int id;
    missingId: {
      id = R.id.grade;
      EduTextView grade = ViewBindings.findChildViewById(rootView, id);
      if (grade == null) {
        break missingId;
      }

      id = R.id.mark;
      EduTextView mark = ViewBindings.findChildViewById(rootView, id);
      if (mark == null) {
        break missingId;
      }

      id = R.id.name;
      EduTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tvAttendanceRemark;
      EduTextView tvAttendanceRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvAttendanceRemark == null) {
        break missingId;
      }

      id = R.id.tvMarkSheetRemark;
      EduTextView tvMarkSheetRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkSheetRemark == null) {
        break missingId;
      }

      id = R.id.tvPromotedRemark;
      EduTextView tvPromotedRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvPromotedRemark == null) {
        break missingId;
      }

      id = R.id.tvReg;
      EduTextView tvReg = ViewBindings.findChildViewById(rootView, id);
      if (tvReg == null) {
        break missingId;
      }

      id = R.id.tvTotalAttendance;
      EduTextView tvTotalAttendance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAttendance == null) {
        break missingId;
      }

      id = R.id.tvTotalWorkingDays;
      EduTextView tvTotalWorkingDays = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalWorkingDays == null) {
        break missingId;
      }

      id = R.id.userPic;
      ImageView userPic = ViewBindings.findChildViewById(rootView, id);
      if (userPic == null) {
        break missingId;
      }

      return new MarkPreviewItemRowBinding((CardView) rootView, grade, mark, name,
          tvAttendanceRemark, tvMarkSheetRemark, tvPromotedRemark, tvReg, tvTotalAttendance,
          tvTotalWorkingDays, userPic);
    }
    // Converts the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for the first missing child only; the lookups after it are not tried.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
