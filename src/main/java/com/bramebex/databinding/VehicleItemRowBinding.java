/*
 * Binds a vehicle_item_row card to typed fields for its details text, nested list, message and
 * name. Both inflate forms inflate detached and then call bind. The one-argument form makes a row
 * with no parent, to be added by code later. bind checks the four ids in a fixed order and reports
 * the first missing one by resource name. The root is cast to CardView.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

/**
 * Typed
 * references to the views of one vehicle card (vehicle_item_row) under a CardView root.
 */
public final class VehicleItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EduTextView btnViewDetails;

  /**
   * A RecyclerView nested in the card. Whoever binds the card must give it a layout manager and an
   * adapter before it shows rows.
   */
  @NonNull
  public final RecyclerView rvVehicleInfo;

  @NonNull
  public final EduTextView tvMessage;

  @NonNull
  public final EduTextView tvVehicleName;

  private VehicleItemRowBinding(@NonNull CardView rootView, @NonNull EduTextView btnViewDetails,
      @NonNull RecyclerView rvVehicleInfo, @NonNull EduTextView tvMessage,
      @NonNull EduTextView tvVehicleName) {
    this.rootView = rootView;
    this.btnViewDetails = btnViewDetails;
    this.rvVehicleInfo = rvVehicleInfo;
    this.tvMessage = tvMessage;
    this.tvVehicleName = tvVehicleName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the XML root are not resolved against any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vehicle_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleItemRowBinding bind(@NonNull View rootView) {
    int id;
    // The order of checks decides which id is reported when several are missing: btnViewDetails
    // first, tvVehicleName last.
    missingId: {
      id = R.id.btnViewDetails;
      EduTextView btnViewDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetails == null) {
        break missingId;
      }

      id = R.id.rvVehicleInfo;
      RecyclerView rvVehicleInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvVehicleInfo == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      EduTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvVehicleName;
      EduTextView tvVehicleName = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleName == null) {
        break missingId;
      }

      // If the root is not a CardView, this cast throws ClassCastException instead of the
      // missing-id error.
      return new VehicleItemRowBinding((CardView) rootView, btnViewDetails, rvVehicleInfo,
          tvMessage, tvVehicleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
