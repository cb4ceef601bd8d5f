/*
 * Binds the views of a notification row whose root is a CardView. bind looks up the image, its
 * FrameLayout holder and four text views by id in order, throwing with the resource name of the
 * first one absent. It reuses the root as notificationCard. The private constructor stores the
 * references unchanged, and getRoot returns the same card.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class NotificationRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final FrameLayout layoutImage;

  /**
   * The same CardView as the root, not a separate child.
   */
  @NonNull
  public final CardView notificationCard;

  @NonNull
  public final EduTextView textView;

  @NonNull
  public final EduTextView tvDescription;

  @NonNull
  public final EduTextView tvTime;

  @NonNull
  public final EduTextView tvTitle;

  private NotificationRowBinding(@NonNull CardView rootView, @NonNull AppCompatImageView image,
      @NonNull FrameLayout layoutImage, @NonNull CardView notificationCard,
      @NonNull EduTextView textView, @NonNull EduTextView tvDescription, @NonNull EduTextView tvTime,
      @NonNull EduTextView tvTitle) {
    this.rootView = rootView;
    this.image = image;
    this.layoutImage = layoutImage;
    this.notificationCard = notificationCard;
    this.textView = textView;
    this.tvDescription = tvDescription;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * rootView must be a CardView; any other type throws ClassCastException at the first cast unless
   * an earlier lookup has already failed.
   */
  @NonNull
  public static NotificationRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.layoutImage;
      FrameLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      // Needs no null check because it is the view passed in; id is reassigned before the next
      // lookup, so a later break never reports this view.
      CardView notificationCard = (CardView) rootView;

      id = R.id.textView;
      EduTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      EduTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTime;
      EduTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      EduTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new NotificationRowBinding((CardView) rootView, image, layoutImage, notificationCard,
          textView, tvDescription, tvTime, tvTitle);
    }
    // For example, with image and layoutImage present but textView missing, id is R.id.textView
    // here and the message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
