/*
 * Binds the classmate_item_row layout, rooted at a CardView, to two EduTextViews and an ImageView.
 * inflate builds the view tree and hands its root to bind. bind looks up each child by id and
 * builds the binding only when all three exist, and getRoot then gives the CardView to the caller.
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

public final class ClassmateItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EduTextView name;

  @NonNull
  public final EduTextView tvDob;

  @NonNull
  public final ImageView userPic;

  private ClassmateItemRowBinding(@NonNull CardView rootView, @NonNull EduTextView name,
      @NonNull EduTextView tvDob, @NonNull ImageView userPic) {
    this.rootView = rootView;
    this.name = name;
    this.tvDob = tvDob;
    this.userPic = userPic;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassmateItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the row itself rather than parent, which is what bind
    // needs; attachToParent true then requires a non-null parent.
    View root = inflater.inflate(R.layout.classmate_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassmateItemRowBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.name;
      EduTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tvDob;
      EduTextView tvDob = ViewBindings.findChildViewById(rootView, id);
      if (tvDob == null) {
        break missingId;
      }

      id = R.id.userPic;
      ImageView userPic = ViewBindings.findChildViewById(rootView, id);
      if (userPic == null) {
        break missingId;
      }

      return new ClassmateItemRowBinding((CardView) rootView, name, tvDob, userPic);
    }
    // Reached only through a break. If name is found but tvDob is not, id still holds R.id.tvDob
    // and its resource name goes into the message, and userPic is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
