/*
 * Binds a CoordinatorLayout-rooted screen to ten child views: three icons, a LinearLayout, a
 * RelativeLayout, a RecyclerView, a SwipeRefreshLayout, an EduTextView and two TextViews. bind
 * looks them up in a fixed order and returns the binding only if all ten are found. Otherwise it
 * throws, naming the first absent id. There is no inflate, so the root must already be inflated.
 */
package com.bramebex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduTextView;

public final class FragmentPtmBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view at R.id.ivClose must be of that type or a subclass,
   * while createIcon and filterIcon accept any ImageView.
   */
  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final ImageView createIcon;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final LinearLayout tabsLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout filterLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final EduTextView filterText;

  /**
   * A plain TextView, not an EduTextView like filterText; previousText and upcomingText come from
   * tvPrevious and tvUpcoming.
   */
  @NonNull
  public final TextView previousText;

  @NonNull
  public final TextView upcomingText;

  /**
   * Private; the long argument list must stay in the same order as the fields, and bind follows
   * that order.
   */
  private FragmentPtmBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatImageView closeIcon, @NonNull ImageView createIcon,
      @NonNull ImageView filterIcon, @NonNull LinearLayout tabsLayout,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout filterLayout,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull EduTextView filterText,
      @NonNull TextView previousText, @NonNull TextView upcomingText) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.createIcon = createIcon;
    this.filterIcon = filterIcon;
    this.tabsLayout = tabsLayout;
    this.recyclerView = recyclerView;
    this.filterLayout = filterLayout;
    this.swipeRefresh = swipeRefresh;
    this.filterText = filterText;
    this.previousText = previousText;
    this.upcomingText = upcomingText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPtmBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.ivClose;
      // Assigning to AppCompatImageView makes the generic lookup cast its result, so a view of
      // another type with this id throws ClassCastException here instead of breaking to the
      // message below.
      AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.ivCreate;
      ImageView createIcon = ViewBindings.findChildViewById(rootView, id);
      if (createIcon == null) {
        break missingId;
      }

      id = R.id.ivFilter;
      ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.llTabs;
      LinearLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = R.id.mRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rlFilter;
      RelativeLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      // R.id.swiperefersh is the same id the classmates binding looks up, so both layouts must
      // declare it.
      id = R.id.swiperefersh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvFilter;
      EduTextView filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.tvPrevious;
      TextView previousText = ViewBindings.findChildViewById(rootView, id);
      if (previousText == null) {
        break missingId;
      }

      id = R.id.tvUpcoming;
      TextView upcomingText = ViewBindings.findChildViewById(rootView, id);
      if (upcomingText == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root cast to CoordinatorLayout is the last
      // check.
      return new FragmentPtmBinding((CoordinatorLayout) rootView, closeIcon, createIcon, filterIcon,
          tabsLayout, recyclerView, filterLayout, swipeRefresh, filterText, previousText,
          upcomingText);
    }
    // Example: if only tvUpcoming is absent, nine lookups succeed, id holds R.id.tvUpcoming, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
