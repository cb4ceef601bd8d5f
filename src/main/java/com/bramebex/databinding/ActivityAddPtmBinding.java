/*
 * Binds the activity_add_ptm layout to typed view fields. Callers get an instance from an inflate
 * overload, which inflates the layout and passes its root to bind, or by calling bind on a root
 * they already hold. bind looks up each required child by id in a fixed order and wraps the
 * included header in its own HeaderBinding. Only then does it call the private constructor, so no
 * looked-up view it stores can be null. The first absent view stops construction with a
 * NullPointerException that names its id.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.google.android.flexbox.FlexboxLayout;

public final class ActivityAddPtmBinding implements ViewBinding {
  /**
   * The layout's outermost view, returned by getRoot; bind casts the passed root to LinearLayout,
   * so the layout must start with one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Several fields are named differently from their layout ids: constraintLayout comes from
   * cnsLay, descriptionInput from edtDes, titleInput from edtTitle, and each text view from a
   * tv-prefixed id such as tvDateHint.
   */
  @NonNull
  public final FlexboxLayout classSectionLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EduEditText descriptionInput;

  @NonNull
  public final EduEditText titleInput;

  /**
   * Holds a nested binding rather than a raw view, so the header's own children are reached
   * through its fields.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final EduTextView dateHintText;

  @NonNull
  public final EduTextView descriptionText;

  @NonNull
  public final EduTextView scheduleDateText;

  @NonNull
  public final EduTextView scheduleTimeText;

  @NonNull
  public final EduTextView selectAllText;

  @NonNull
  public final EduTextView selectClassText;

  @NonNull
  public final EduTextView timeHintText;

  @NonNull
  public final EduTextView titleText;

  private ActivityAddPtmBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout classSectionLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull EduEditText descriptionInput, @NonNull EduEditText titleInput,
      @NonNull HeaderBinding header, @NonNull EduTextView dateHintText,
      @NonNull EduTextView descriptionText, @NonNull EduTextView scheduleDateText,
      @NonNull EduTextView scheduleTimeText, @NonNull EduTextView selectAllText,
      @NonNull EduTextView selectClassText, @NonNull EduTextView timeHintText,
      @NonNull EduTextView titleText) {
    this.rootView = rootView;
    this.classSectionLayout = classSectionLayout;
    this.constraintLayout = constraintLayout;
    this.descriptionInput = descriptionInput;
    this.titleInput = titleInput;
    this.header = header;
    this.dateHintText = dateHintText;
    this.descriptionText = descriptionText;
    this.scheduleDateText = scheduleDateText;
    this.scheduleTimeText = scheduleTimeText;
    this.selectAllText = selectAllText;
    this.selectClassText = selectClassText;
    this.timeHintText = timeHintText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddPtmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddPtmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it; attachToRoot is
    // false so that inflate returns the layout root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.activity_add_ptm, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddPtmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is assigned before every lookup, so at each break it still holds the id that failed; only
    // the first missing view is reported even when several are absent.
    missingId: {
      id = R.id.classSectionLayout;
      // findChildViewById searches below rootView and returns null when no view has this id; its
      // generic result is cast on assignment, so a view with this id but another class fails with
      // ClassCastException instead.
      FlexboxLayout classSectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (classSectionLayout == null) {
        break missingId;
      }

      id = R.id.cnsLay;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.edtDes;
      EduEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.edtTitle;
      EduEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // A missing header is caught by id before HeaderBinding.bind inspects anything inside it.
      HeaderBinding header_ = HeaderBinding.bind(header);

      id = R.id.tvDateHint;
      EduTextView dateHintText = ViewBindings.findChildViewById(rootView, id);
      if (dateHintText == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      EduTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvScheduleDate;
      EduTextView scheduleDateText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleDateText == null) {
        break missingId;
      }

      id = R.id.tvScheduleTime;
      EduTextView scheduleTimeText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTimeText == null) {
        break missingId;
      }

      id = R.id.tvSelectAll;
      EduTextView selectAllText = ViewBindings.findChildViewById(rootView, id);
      if (selectAllText == null) {
        break missingId;
      }

      id = R.id.tvSelectClass;
      EduTextView selectClassText = ViewBindings.findChildViewById(rootView, id);
      if (selectClassText == null) {
        break missingId;
      }

      id = R.id.tvTimeHint;
      EduTextView timeHintText = ViewBindings.findChildViewById(rootView, id);
      if (timeHintText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      EduTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed.
      return new ActivityAddPtmBinding((LinearLayout) rootView, classSectionLayout,
          constraintLayout, descriptionInput, titleInput, header_, dateHintText, descriptionText,
          scheduleDateText, scheduleTimeText, selectAllText, selectClassText, timeHintText,
          titleText);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if only
    // edtTitle is absent, three lookups pass, the break leaves id as R.id.edtTitle, and the
    // message ends in id/edtTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
