/*
 * Binds the views of a notification bottom sheet whose root is a LinearLayout. bind finds the
 * close icon, the RecyclerView and the no-record text by id, throwing at the first one missing. It
 * uses the root itself as notificationContainer.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class NotificationBottomsheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RecyclerView mRecyclerView;

  /**
   * Same object as the root, so getRoot and this field refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout notificationContainer;

  @NonNull
  public final EduTextView tvNoRecord;

  private NotificationBottomsheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull RecyclerView mRecyclerView, @NonNull LinearLayout notificationContainer,
      @NonNull EduTextView tvNoRecord) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.mRecyclerView = mRecyclerView;
    this.notificationContainer = notificationContainer;
    this.tvNoRecord = tvNoRecord;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout; any other type fails at the casts with ClassCastException
   * once ivClose and mRecyclerView have been found.
   */
  @NonNull
  public static NotificationBottomsheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.mRecyclerView;
      RecyclerView mRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mRecyclerView == null) {
        break missingId;
      }

      // Taken by cast, not by lookup, because the container is the root view passed in.
      LinearLayout notificationContainer = (LinearLayout) rootView;

      id = R.id.tvNoRecord;
      EduTextView tvNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecord == null) {
        break missingId;
      }

      return new NotificationBottomsheetBinding((LinearLayout) rootView, ivClose, mRecyclerView,
          notificationContainer, tvNoRecord);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
