/*
 * Binds a LinearLayout-rooted layout holding a search field, a back icon, a header row, a title
 * and a RecyclerView. Only bind is offered, so the caller must supply an already inflated root.
 * bind resolves five children by id in a fixed order and returns a fully populated binding, or
 * throws for the first id that is absent.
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
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;

public final class DialogMarkPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved from R.id.edtSearch; backIcon, headerLayout and titleText come from ivBack, llHeader
   * and tvHeader.
   */
  @NonNull
  public final EduEditText searchEdit;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EduTextView titleText;

  private DialogMarkPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull EduEditText searchEdit, @NonNull ImageView backIcon,
      @NonNull LinearLayout headerLayout, @NonNull RecyclerView recyclerView,
      @NonNull EduTextView titleText) {
    this.rootView = rootView;
    this.searchEdit = searchEdit;
    this.backIcon = backIcon;
    this.headerLayout = headerLayout;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMarkPreviewBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.edtSearch;
      EduEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.llHeader;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.mRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // tvHeader is checked last, so if both llHeader and tvHeader are absent the exception names
      // llHeader.
      id = R.id.tvHeader;
      EduTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type fails with
      // ClassCastException only after all five lookups succeed.
      return new DialogMarkPreviewBinding((LinearLayout) rootView, searchEdit, backIcon,
          headerLayout, recyclerView, titleText);
    }
    // Resolves the numeric id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
