/*
 * Binds a bottom-sheet layout with a ConstraintLayout root to a container frame, a back image, a
 * header row and its title text. The class has only bind, so the caller inflates the layout and
 * passes the root in. bind finds each child by id and throws a NullPointerException that names the
 * first one missing.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class BottomsheetResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names differ from the ids: container is flContainer, backImage ivBack, headerLayout
   * llHeader and headerText tvHeader.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final EduTextView headerText;

  private BottomsheetResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull ImageView backImage,
      @NonNull LinearLayout headerLayout, @NonNull EduTextView headerText) {
    this.rootView = rootView;
    this.container = container;
    this.backImage = backImage;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.flContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.llHeader;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      EduTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a ConstraintLayout for this
      // cast.
      return new BottomsheetResultBinding((ConstraintLayout) rootView, container, backImage,
          headerLayout, headerText);
    }
    // For example, if llHeader alone is missing, two lookups pass and the message ends in
    // id/llHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
