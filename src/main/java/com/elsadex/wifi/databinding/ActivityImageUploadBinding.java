/*
 * Binds the views of the activity_image_upload layout to typed fields, so callers avoid repeated
 * findViewById calls. Both inflate methods build the view tree and hand its root to bind, and bind
 * can also wrap a tree inflated elsewhere. bind looks up eighteen required children by ID in a
 * fixed order and constructs the binding only when every one is found. The first missing ID ends
 * the method with an exception that names it.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityImageUploadBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to RelativeLayout.
   * bind casts the incoming root to this class, so a layout with a different top-level element
   * fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field refers to a view inside the root's tree. bind has already checked each one
   * for null, so callers can use them without null checks.
   */
  @NonNull
  public final Button addMoreButton;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button finishedButton;

  @NonNull
  public final ImageView grayProgressBar;

  @NonNull
  public final ImageView greenBarLeft;

  @NonNull
  public final ImageView greenBarMiddle;

  @NonNull
  public final ImageView greenBarRight;

  @NonNull
  public final ImageView greenCheckmarkAnimation;

  @NonNull
  public final TextView percentageLabel;

  /**
   * Despite its name, this is a RelativeLayout container and not an android.widget.ProgressBar.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final LinearLayout segmentetdBar;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final ImageView transferAnimation;

  @NonNull
  public final TextView uploadLabel;

  @NonNull
  public final TextView uploadLabelTitle;

  @NonNull
  public final LinearLayout uploadLabels;

  @NonNull
  public final RelativeLayout uploadProgressContainer;

  /**
   * Private, so instances only come from bind, where every argument has been found. Arguments are
   * passed by position, and several share a type, so a reordering here that is not matched in bind
   * would silently swap views.
   */
  private ActivityImageUploadBinding(@NonNull RelativeLayout rootView, @NonNull Button addMoreButton,
      @NonNull LinearLayout buttonLayout, @NonNull Button cancelButton,
      @NonNull Button finishedButton, @NonNull ImageView grayProgressBar,
      @NonNull ImageView greenBarLeft, @NonNull ImageView greenBarMiddle,
      @NonNull ImageView greenBarRight, @NonNull ImageView greenCheckmarkAnimation,
      @NonNull TextView percentageLabel, @NonNull RelativeLayout progressBar,
      @NonNull LinearLayout segmentetdBar, @NonNull TextView timeLabel,
      @NonNull ImageView transferAnimation, @NonNull TextView uploadLabel,
      @NonNull TextView uploadLabelTitle, @NonNull LinearLayout uploadLabels,
      @NonNull RelativeLayout uploadProgressContainer) {
    this.rootView = rootView;
    this.addMoreButton = addMoreButton;
    this.buttonLayout = buttonLayout;
    this.cancelButton = cancelButton;
    this.finishedButton = finishedButton;
    this.grayProgressBar = grayProgressBar;
    this.greenBarLeft = greenBarLeft;
    this.greenBarMiddle = greenBarMiddle;
    this.greenBarRight = greenBarRight;
    this.greenCheckmarkAnimation = greenCheckmarkAnimation;
    this.percentageLabel = percentageLabel;
    this.progressBar = progressBar;
    this.segmentetdBar = segmentetdBar;
    this.timeLabel = timeLabel;
    this.transferAnimation = transferAnimation;
    this.uploadLabel = uploadLabel;
    this.uploadLabelTitle = uploadLabelTitle;
    this.uploadLabels = uploadLabels;
    this.uploadProgressContainer = uploadProgressContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent is given, so the root gets no parent-derived
   * layout parameters and stays detached.
   */
  @NonNull
  public static ActivityImageUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, and the parent is used only to resolve the root's
    // layout parameters. Attaching by hand below means bind always receives the layout's own root;
    // with attachment enabled, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_image_upload, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageUploadBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a failed lookup leaves the block, it still holds the ID
    // that was not found.
    int id;
    // Labeled block used as the single failure exit. Any null lookup breaks to the error path
    // below, and the block otherwise ends in a return.
    missingId: {
      id = R.id.add_more_button;
      // findChildViewById searches the descendants of the root, never the root itself, and returns
      // null when none has the ID. With two IDs absent, only the earlier one in this order is
      // reported.
      Button addMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (addMoreButton == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.finished_button;
      Button finishedButton = ViewBindings.findChildViewById(rootView, id);
      if (finishedButton == null) {
        break missingId;
      }

      id = R.id.gray_progress_bar;
      ImageView grayProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (grayProgressBar == null) {
        break missingId;
      }

      id = R.id.green_bar_left;
      ImageView greenBarLeft = ViewBindings.findChildViewById(rootView, id);
      if (greenBarLeft == null) {
        break missingId;
      }

      id = R.id.green_bar_middle;
      ImageView greenBarMiddle = ViewBindings.findChildViewById(rootView, id);
      if (greenBarMiddle == null) {
        break missingId;
      }

      id = R.id.green_bar_right;
      ImageView greenBarRight = ViewBindings.findChildViewById(rootView, id);
      if (greenBarRight == null) {
        break missingId;
      }

      id = R.id.green_checkmark_animation;
      ImageView greenCheckmarkAnimation = ViewBindings.findChildViewById(rootView, id);
      if (greenCheckmarkAnimation == null) {
        break missingId;
      }

      id = R.id.percentage_label;
      TextView percentageLabel = ViewBindings.findChildViewById(rootView, id);
      if (percentageLabel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.segmentetd_bar;
      LinearLayout segmentetdBar = ViewBindings.findChildViewById(rootView, id);
      if (segmentetdBar == null) {
        break missingId;
      }

      id = R.id.time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.transfer_animation;
      ImageView transferAnimation = ViewBindings.findChildViewById(rootView, id);
      if (transferAnimation == null) {
        break missingId;
      }

      id = R.id.upload_label;
      TextView uploadLabel = ViewBindings.findChildViewById(rootView, id);
      if (uploadLabel == null) {
        break missingId;
      }

      id = R.id.upload_label_title;
      TextView uploadLabelTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadLabelTitle == null) {
        break missingId;
      }

      id = R.id.upload_labels;
      LinearLayout uploadLabels = ViewBindings.findChildViewById(rootView, id);
      if (uploadLabels == null) {
        break missingId;
      }

      id = R.id.uploadProgressContainer;
      RelativeLayout uploadProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressContainer == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed.
      return new ActivityImageUploadBinding((RelativeLayout) rootView, addMoreButton, buttonLayout,
          cancelButton, finishedButton, grayProgressBar, greenBarLeft, greenBarMiddle, greenBarRight,
          greenCheckmarkAnimation, percentageLabel, progressBar, segmentetdBar, timeLabel,
          transferAnimation, uploadLabel, uploadLabelTitle, uploadLabels, uploadProgressContainer);
    }
    // getResourceName turns the numeric ID into a full name such as
    // com.elsadex.wifi:id/time_label, so the message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
