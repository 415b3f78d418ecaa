/*
 * Wraps the alert_untag_image layout: inflate builds it, and bind finds the warning text and the
 * two buttons by id, then stores them with the RelativeLayout root in final fields. Callers reach
 * these views through the fields and show getRoot(). bind throws if any of the three views is
 * absent, naming the first one it finds missing.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertUntagImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView clearAllWarning;

  @NonNull
  public final Button untagButton;

  @NonNull
  public final Button untagCancelButton;

  private AlertUntagImageBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView clearAllWarning, @NonNull Button untagButton,
      @NonNull Button untagCancelButton) {
    this.rootView = rootView;
    this.clearAllWarning = clearAllWarning;
    this.untagButton = untagButton;
    this.untagCancelButton = untagCancelButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertUntagImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertUntagImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view as the layout's own root while parent still yields its
    // LayoutParams; attaching then happens through addView.
    View root = inflater.inflate(R.layout.alert_untag_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertUntagImageBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds the id reported in the exception.
    int id;
    // The checks run clear_all_warning, then untag_button, then untag_cancel_button. A null leaves
    // the block with id still set, so if both buttons are missing only untag_button is named.
    missingId: {
      id = R.id.clear_all_warning;
      TextView clearAllWarning = ViewBindings.findChildViewById(rootView, id);
      if (clearAllWarning == null) {
        break missingId;
      }

      id = R.id.untag_button;
      Button untagButton = ViewBindings.findChildViewById(rootView, id);
      if (untagButton == null) {
        break missingId;
      }

      id = R.id.untag_cancel_button;
      Button untagCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (untagCancelButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast needs the layout's root to be a
      // RelativeLayout.
      return new AlertUntagImageBinding((RelativeLayout) rootView, clearAllWarning, untagButton,
          untagCancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
