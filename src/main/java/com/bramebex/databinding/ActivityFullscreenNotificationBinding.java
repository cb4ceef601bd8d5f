/*
 * Binds the activity_fullscreen_notification layout, whose root is a FrameLayout, to typed fields:
 * a Lottie animation view, four images and six text views. The inflate overloads inflate the
 * layout and pass its root to bind, while bind can also be called on an existing root. bind finds
 * each child by id in a fixed order before the private constructor stores them. The first absent
 * id is reported through a NullPointerException.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class ActivityFullscreenNotificationBinding implements ViewBinding {
  /**
   * getRoot returns this; bind casts the given root to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Mapped from ivClose; iconImage, image and logoImage come from ivIcon, ivImage and ivLogo, and
   * the text views from tv-prefixed ids such as tvMoreInfo.
   */
  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final EduTextView eduText;

  @NonNull
  public final EduTextView innoText;

  @NonNull
  public final EduTextView moreInfoText;

  @NonNull
  public final EduTextView subTitleText;

  @NonNull
  public final EduTextView techText;

  @NonNull
  public final EduTextView titleText;

  /**
   * Four ImageView and six EduTextView parameters share types, so their order here and in bind's
   * call must match field by field.
   */
  private ActivityFullscreenNotificationBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull ImageView closeImage,
      @NonNull ImageView iconImage, @NonNull ImageView image, @NonNull ImageView logoImage,
      @NonNull EduTextView eduText, @NonNull EduTextView innoText,
      @NonNull EduTextView moreInfoText, @NonNull EduTextView subTitleText,
      @NonNull EduTextView techText, @NonNull EduTextView titleText) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.closeImage = closeImage;
    this.iconImage = iconImage;
    this.image = image;
    this.logoImage = logoImage;
    this.eduText = eduText;
    this.innoText = innoText;
    this.moreInfoText = moreInfoText;
    this.subTitleText = subTitleText;
    this.techText = techText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than the parent, which is
    // the view bind needs; a true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_fullscreen_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is updated before every lookup, so a break leaves it holding the first id that was not
    // found.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.tvEdu;
      EduTextView eduText = ViewBindings.findChildViewById(rootView, id);
      if (eduText == null) {
        break missingId;
      }

      id = R.id.tvInno;
      EduTextView innoText = ViewBindings.findChildViewById(rootView, id);
      if (innoText == null) {
        break missingId;
      }

      id = R.id.tvMoreInfo;
      EduTextView moreInfoText = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoText == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      EduTextView subTitleText = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText == null) {
        break missingId;
      }

      id = R.id.tvTech;
      EduTextView techText = ViewBindings.findChildViewById(rootView, id);
      if (techText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      EduTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed.
      return new ActivityFullscreenNotificationBinding((FrameLayout) rootView, animationView,
          closeImage, iconImage, image, logoImage, eduText, innoText, moreInfoText, subTitleText,
          techText, titleText);
    }
    // For example, if ivLogo is the only missing view, four lookups pass, id stays R.id.ivLogo,
    // and the message ends in its entry name id/ivLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
