/*
 * Binds the activity_signature layout to a remark input, an included header and a SignaturePad.
 * The root LinearLayout is also exposed a second time as container. The inflate overloads inflate
 * the layout and call bind on its root. bind looks up the id-based views and reports the first
 * missing one with a NullPointerException.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.activities.signature.SignaturePad;
import com.bramebex.customViews.EduEditText;

public final class ActivitySignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Taken from edtRemark; signaturePad comes from sigPadView.
   */
  @NonNull
  public final EduEditText remarkInput;

  @NonNull
  public final HeaderBinding header;

  /**
   * The same object as rootView, since bind assigns the cast root here rather than searching for a
   * child.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SignaturePad signaturePad;

  private ActivitySignatureBinding(@NonNull LinearLayout rootView,
      @NonNull EduEditText remarkInput, @NonNull HeaderBinding header,
      @NonNull LinearLayout container, @NonNull SignaturePad signaturePad) {
    this.rootView = rootView;
    this.remarkInput = remarkInput;
    this.header = header;
    this.container = container;
    this.signaturePad = signaturePad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.edtRemark;
      EduEditText remarkInput = ViewBindings.findChildViewById(rootView, id);
      if (remarkInput == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding header_ = HeaderBinding.bind(header);

      // No lookup runs here, so this step cannot break out. It needs the root to be a
      // LinearLayout, or the cast throws ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.sigPadView;
      SignaturePad signaturePad = ViewBindings.findChildViewById(rootView, id);
      if (signaturePad == null) {
        break missingId;
      }

      return new ActivitySignatureBinding((LinearLayout) rootView, remarkInput, header_, container,
          signaturePad);
    }
    // For example, with only sigPadView absent, the earlier checks pass and the message ends in
    // id/sigPadView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
