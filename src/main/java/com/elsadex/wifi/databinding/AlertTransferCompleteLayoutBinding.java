/*
 * Binds the alert_transfer_complete_layout view tree: inflate creates the views, then bind checks
 * for the required txt child and keeps it with the RelativeLayout root in final fields for callers
 * to use.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertTransferCompleteLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView txt;

  private AlertTransferCompleteLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView txt) {
    this.rootView = rootView;
    this.txt = txt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertTransferCompleteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertTransferCompleteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout root that bind expects instead of
    // parent. parent is used only for LayoutParams, and addView does the attaching, which throws
    // if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.alert_transfer_complete_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertTransferCompleteLayoutBinding bind(@NonNull View rootView) {
    TextView txt = ViewBindings.findChildViewById(rootView, R.id.txt);
    if (txt == null) {
      // Fails fast with a NullPointerException naming the missing id, rather than returning a
      // binding with a null field.
      String missingId = rootView.getResources().getResourceName(R.id.txt);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AlertTransferCompleteLayoutBinding((RelativeLayout) rootView, txt);
  }
}
