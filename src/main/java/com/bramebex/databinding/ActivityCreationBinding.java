/*
 * Binds the activity_creation layout to typed view fields under a FrameLayout root. An instance
 * comes from an inflate overload, which inflates the layout and hands its root to bind, or from
 * bind called on an existing root. bind finds each of twenty-one children by id in a fixed order,
 * turns the included header into a HeaderBinding, and passes everything to the private
 * constructor. The first absent id ends the work with a NullPointerException that names it. No
 * instance is built with a null looked-up view.
 */
package com.bramebex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramebex.R;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.google.android.flexbox.FlexboxLayout;

public final class ActivityCreationBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied root to FrameLayout, so the layout's top view
   * must be one. It is a different object from loaderLayout, which is looked up by id.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names do not always match the ids: descriptionInput comes from edtDes, titleInput from
   * edtTitle, loaderLayout from flLoader, smsTemplateImage from ivSmsTemplate, attachmentList from
   * mAttachmentView, and each text view from a tv-prefixed id such as tvSentTo.
   */
  @NonNull
  public final FlexboxLayout classSectionLayout;

  @NonNull
  public final EduEditText descriptionInput;

  @NonNull
  public final EduEditText titleInput;

  @NonNull
  public final FrameLayout loaderLayout;

  /**
   * A nested binding built from the included header view, so the header's children are reached
   * through it.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final ImageView smsTemplateImage;

  @NonNull
  public final RecyclerView attachmentList;

  @NonNull
  public final EduTextView allText;

  @NonNull
  public final EduTextView attachmentText;

  @NonNull
  public final EduTextView descriptionText;

  @NonNull
  public final EduTextView endDateText;

  @NonNull
  public final EduTextView loadingText;

  @NonNull
  public final EduTextView selectAllText;

  @NonNull
  public final EduTextView selectClassText;

  @NonNull
  public final EduTextView selectDateText;

  @NonNull
  public final EduTextView selectUsersText;

  @NonNull
  public final EduTextView sentToText;

  @NonNull
  public final EduTextView staffText;

  @NonNull
  public final EduTextView startDateText;

  @NonNull
  public final EduTextView studentText;

  @NonNull
  public final EduTextView titleText;

  /**
   * Private, so instances come only from bind. Fourteen parameters share the EduTextView type, so
   * swapping two positions in bind's call would still compile but would silently store the wrong
   * views.
   */
  private ActivityCreationBinding(@NonNull FrameLayout rootView,
      @NonNull FlexboxLayout classSectionLayout, @NonNull EduEditText descriptionInput,
      @NonNull EduEditText titleInput, @NonNull FrameLayout loaderLayout,
      @NonNull HeaderBinding header, @NonNull ImageView smsTemplateImage,
      @NonNull RecyclerView attachmentList, @NonNull EduTextView allText,
      @NonNull EduTextView attachmentText, @NonNull EduTextView descriptionText,
      @NonNull EduTextView endDateText, @NonNull EduTextView loadingText,
      @NonNull EduTextView selectAllText, @NonNull EduTextView selectClassText,
      @NonNull EduTextView selectDateText, @NonNull EduTextView selectUsersText,
      @NonNull EduTextView sentToText, @NonNull EduTextView staffText,
      @NonNull EduTextView startDateText, @NonNull EduTextView studentText,
      @NonNull EduTextView titleText) {
    this.rootView = rootView;
    this.classSectionLayout = classSectionLayout;
    this.descriptionInput = descriptionInput;
    this.titleInput = titleInput;
    this.loaderLayout = loaderLayout;
    this.header = header;
    this.smsTemplateImage = smsTemplateImage;
    this.attachmentList = attachmentList;
    this.allText = allText;
    this.attachmentText = attachmentText;
    this.descriptionText = descriptionText;
    this.endDateText = endDateText;
    this.loadingText = loadingText;
    this.selectAllText = selectAllText;
    this.selectClassText = selectClassText;
    this.selectDateText = selectDateText;
    this.selectUsersText = selectUsersText;
    this.sentToText = sentToText;
    this.staffText = staffText;
    this.startDateText = startDateText;
    this.studentText = studentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself, which bind requires;
    // the parent, when present, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_creation, parent, false);
    // addView is called on parent directly, so a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup first stores its id, so whichever check breaks out leaves id naming the view
    // that failed; later views are not searched once one is missing.
    missingId: {
      id = R.id.classSectionLayout;
      // findChildViewById returns null when nothing below rootView has the id; its result is cast
      // on assignment, so a view of the wrong class raises ClassCastException rather than taking
      // this branch.
      FlexboxLayout classSectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (classSectionLayout == null) {
        break missingId;
      }

      id = R.id.edtDes;
      EduEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.edtTitle;
      EduEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.flLoader;
      FrameLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header view has already been confirmed present by id, so any failure after this point
      // comes from inside HeaderBinding.bind.
      HeaderBinding header_ = HeaderBinding.bind(header);

      id = R.id.ivSmsTemplate;
      ImageView smsTemplateImage = ViewBindings.findChildViewById(rootView, id);
      if (smsTemplateImage == null) {
        break missingId;
      }

      id = R.id.mAttachmentView;
      RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentList == null) {
        break missingId;
      }

      id = R.id.tvAll;
      EduTextView allText = ViewBindings.findChildViewById(rootView, id);
      if (allText == null) {
        break missingId;
      }

      id = R.id.tvAttachment;
      EduTextView attachmentText = ViewBindings.findChildViewById(rootView, id);
      if (attachmentText == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      EduTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvEndDate;
      EduTextView endDateText = ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      EduTextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.tvSelectAll;
      EduTextView selectAllText = ViewBindings.findChildViewById(rootView, id);
      if (selectAllText == null) {
        break missingId;
      }

      id = R.id.tvSelectClass;
      EduTextView selectClassText = ViewBindings.findChildViewById(rootView, id);
      if (selectClassText == null) {
        break missingId;
      }

      id = R.id.tvSelectDate;
      EduTextView selectDateText = ViewBindings.findChildViewById(rootView, id);
      if (selectDateText == null) {
        break missingId;
      }

      id = R.id.tvSelectUsers;
      EduTextView selectUsersText = ViewBindings.findChildViewById(rootView, id);
      if (selectUsersText == null) {
        break missingId;
      }

      id = R.id.tvSentTo;
      EduTextView sentToText = ViewBindings.findChildViewById(rootView, id);
      if (sentToText == null) {
        break missingId;
      }

      id = R.id.tvStaff;
      EduTextView staffText = ViewBindings.findChildViewById(rootView, id);
      if (staffText == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      EduTextView startDateText = ViewBindings.findChildViewById(rootView, id);
      if (startDateText == null) {
        break missingId;
      }

      id = R.id.tvStudent;
      EduTextView studentText = ViewBindings.findChildViewById(rootView, id);
      if (studentText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      EduTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups found a view. The arguments follow the
      // constructor's order exactly.
      return new ActivityCreationBinding((FrameLayout) rootView, classSectionLayout,
          descriptionInput, titleInput, loaderLayout, header_, smsTemplateImage, attachmentList,
          allText, attachmentText, descriptionText, endDateText, loadingText, selectAllText,
          selectClassText, selectDateText, selectUsersText, sentToText, staffText, startDateText,
          studentText, titleText);
    }
    // getResourceName gives the package:type/entry name for id. For example, if every view up to
    // tvDesc exists but tvEndDate does not, ten lookups pass and the message ends in id/tvEndDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
