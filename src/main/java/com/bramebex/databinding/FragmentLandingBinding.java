/*
 * Binds a ConstraintLayout-rooted layout to two ImageViews, a RecyclerView and five EduTextViews.
 * bind walks the eight ids in a fixed order, storing each id before searching so the shared
 * failure path can name it. It constructs the binding only when every view is present. Only bind
 * is offered, so the caller supplies an already inflated root.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class FragmentLandingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.ivAvatar; each field here comes from an id whose prefix the field name drops,
   * for example ivBackground to background or tvWelcome to welcomeText.
   */
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView background;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EduTextView goHomeText;

  @NonNull
  public final EduTextView nameText;

  @NonNull
  public final EduTextView roleText;

  @NonNull
  public final EduTextView schoolNameText;

  @NonNull
  public final EduTextView welcomeText;

  /**
   * Private so every instance comes from bind with all eight views checked; the argument order
   * matches the order of lookups in bind.
   */
  private FragmentLandingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView background, @NonNull RecyclerView recyclerView,
      @NonNull EduTextView goHomeText, @NonNull EduTextView nameText, @NonNull EduTextView roleText,
      @NonNull EduTextView schoolNameText, @NonNull EduTextView welcomeText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.background = background;
    this.recyclerView = recyclerView;
    this.goHomeText = goHomeText;
    this.nameText = nameText;
    this.roleText = roleText;
    this.schoolNameText = schoolNameText;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLandingBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      // Worked case: if ivAvatar through tvRole are found but tvSchoolName is not, the break
      // leaves id as R.id.tvSchoolName, so the seventh lookup is the one reported and tvWelcome is
      // never searched.
      id = R.id.ivAvatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.mRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvGoHome;
      EduTextView goHomeText = ViewBindings.findChildViewById(rootView, id);
      if (goHomeText == null) {
        break missingId;
      }

      id = R.id.tvName;
      EduTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvRole;
      EduTextView roleText = ViewBindings.findChildViewById(rootView, id);
      if (roleText == null) {
        break missingId;
      }

      id = R.id.tvSchoolName;
      EduTextView schoolNameText = ViewBindings.findChildViewById(rootView, id);
      if (schoolNameText == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      EduTextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The cast is done last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after all eight lookups succeed.
      return new FragmentLandingBinding((ConstraintLayout) rootView, avatar, background,
          recyclerView, goHomeText, nameText, roleText, schoolNameText, welcomeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
