/*
 * Holds typed references into the alert_please_wait_button layout. inflate builds the view tree
 * and passes its root to bind, which looks up five required children by id. bind keeps them, with
 * the RelativeLayout root, in final fields that callers use to set text and progress, and callers
 * show getRoot() wherever the view is placed. A missing child makes bind throw at once and name
 * the id, so a broken layout is caught when it is bound rather than on first use.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertPleaseWaitButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView loadingImg;

  @NonNull
  public final TextView precentDonwloaded;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Private, so an instance exists only after bind has found every child non-null.
   */
  private AlertPleaseWaitButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cancelBtn, @NonNull TextView loadingImg,
      @NonNull TextView precentDonwloaded, @NonNull TextView progressText,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.loadingImg = loadingImg;
    this.precentDonwloaded = precentDonwloaded;
    this.progressText = progressText;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertPleaseWaitButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertPleaseWaitButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent only supplies LayoutParams and inflate returns
    // the layout's own root, which bind needs; addView then attaches it. If attachToParent is true
    // and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.alert_please_wait_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertPleaseWaitButtonBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds the id reported in the exception.
    int id;
    // The lookups run in a fixed order, and the first null exits the block, so only one id is
    // reported. For example, if progress_text and progressbar are both absent, the message names
    // progress_text.
    missingId: {
      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.loading_img;
      TextView loadingImg = ViewBindings.findChildViewById(rootView, id);
      if (loadingImg == null) {
        break missingId;
      }

      id = R.id.precent_donwloaded;
      TextView precentDonwloaded = ViewBindings.findChildViewById(rootView, id);
      if (precentDonwloaded == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      return new AlertPleaseWaitButtonBinding((RelativeLayout) rootView, cancelBtn, loadingImg,
          precentDonwloaded, progressText, progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
