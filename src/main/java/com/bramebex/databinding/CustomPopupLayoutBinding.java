/*
 * Implements ViewBinding over a LinearLayout root, with getRoot returning the value stored in the
 * private rootView field.
 */
package com.bramebex.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomPopupLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
