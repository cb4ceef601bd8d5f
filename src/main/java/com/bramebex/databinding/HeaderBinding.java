/*
 * Holds typed references to the views of a header whose root is a Toolbar, all filled in one step
 * by bind. bind looks up each required child by resource id in a fixed order, stops at the first
 * one it cannot find, and throws with that view's resource name. Otherwise it passes every
 * reference to the private constructor. The Toolbar root is both the value getRoot returns and the
 * toolbar field, so the two refer to one object, and nothing is looked up again after
 * construction.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class HeaderBinding implements ViewBinding {
  /**
   * Same object as toolbar; getRoot returns it typed as a Toolbar, so callers need no cast.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final FrameLayout flNotification;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivRedBadge;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivViewMore;

  @NonNull
  public final ProgressBar mProgressBar;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EduTextView tvDone;

  @NonNull
  public final ImageView tvEdit;

  @NonNull
  public final EduTextView tvHeader;

  /**
   * Private, so bind is the only way to get an instance; it stores the references as given without
   * checks, relying on bind to have rejected every missing view first.
   */
  private HeaderBinding(@NonNull Toolbar rootView, @NonNull FrameLayout flNotification,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivRedBadge, @NonNull ImageView ivRefresh,
      @NonNull ImageView ivSearch, @NonNull ImageView ivViewMore, @NonNull ProgressBar mProgressBar,
      @NonNull RelativeLayout rlHeader, @NonNull Toolbar toolbar, @NonNull EduTextView tvDone,
      @NonNull ImageView tvEdit, @NonNull EduTextView tvHeader) {
    this.rootView = rootView;
    this.flNotification = flNotification;
    this.ivAvatar = ivAvatar;
    this.ivRedBadge = ivRedBadge;
    this.ivRefresh = ivRefresh;
    this.ivSearch = ivSearch;
    this.ivViewMore = ivViewMore;
    this.mProgressBar = mProgressBar;
    this.rlHeader = rlHeader;
    this.toolbar = toolbar;
    this.tvDone = tvDone;
    this.tvEdit = tvEdit;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  /**
   * Requires rootView to be a Toolbar: the casts below throw ClassCastException for any other view
   * type once the earlier lookups have succeeded.
   */
  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so when a break leaves the block it still holds the id of the
    // view that was missing.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw, so only the first missing view is reported; for example, if flNotification and
    // ivAvatar are found but ivRedBadge is not, id is R.id.ivRedBadge at the break and the later
    // lookups never run.
    missingId: {
      id = R.id.flNotification;
      FrameLayout flNotification = ViewBindings.findChildViewById(rootView, id);
      if (flNotification == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivRedBadge;
      ImageView ivRedBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivRedBadge == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ivViewMore;
      ImageView ivViewMore = ViewBindings.findChildViewById(rootView, id);
      if (ivViewMore == null) {
        break missingId;
      }

      id = R.id.mProgressBar;
      ProgressBar mProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mProgressBar == null) {
        break missingId;
      }

      id = R.id.rlHeader;
      RelativeLayout rlHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlHeader == null) {
        break missingId;
      }

      // The toolbar is the root itself, so it is taken by cast instead of a child lookup and needs
      // no null check.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.tvDone;
      EduTextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      ImageView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      EduTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      return new HeaderBinding((Toolbar) rootView, flNotification, ivAvatar, ivRedBadge, ivRefresh,
          ivSearch, ivViewMore, mProgressBar, rlHeader, toolbar, tvDone, tvEdit, tvHeader);
    }
    // Turns the numeric ID into its resource name, such as "com.bramebex:id/ivSearch", so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required id ends here, so bind never returns a partly filled object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
