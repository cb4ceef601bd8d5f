/*
 * Implements ViewBinding with a CardView root exposed through getRoot; the class holds no other
 * views or factories.
 */
package com.bramebex.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class DialogEditLocationBinding implements ViewBinding {
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
