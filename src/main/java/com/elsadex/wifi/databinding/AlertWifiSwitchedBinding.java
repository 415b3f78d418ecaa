/*
 * Wraps the alert_wifi_switched layout: inflate builds the views, and bind looks up the accept
 * button and the message text by id, keeping both with the LinearLayout root in final fields. If
 * either child is absent, bind throws a NullPointerException naming it instead of returning a
 * partial binding.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertWifiSwitchedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button wifiSwitchedAcceptBtn;

  @NonNull
  public final TextView wifiSwitchedText;

  private AlertWifiSwitchedBinding(@NonNull LinearLayout rootView,
      @NonNull Button wifiSwitchedAcceptBtn, @NonNull TextView wifiSwitchedText) {
    this.rootView = rootView;
    this.wifiSwitchedAcceptBtn = wifiSwitchedAcceptBtn;
    this.wifiSwitchedText = wifiSwitchedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertWifiSwitchedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertWifiSwitchedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout root that bind needs. parent only
    // supplies LayoutParams, and addView attaches the view, throwing if parent is null.
    View root = inflater.inflate(R.layout.alert_wifi_switched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertWifiSwitchedBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds the id reported in the exception.
    int id;
    // The button is looked up first, so when both children are missing the message names
    // wifi_switched_accept_btn, not wifi_switched_text.
    missingId: {
      id = R.id.wifi_switched_accept_btn;
      Button wifiSwitchedAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (wifiSwitchedAcceptBtn == null) {
        break missingId;
      }

      id = R.id.wifi_switched_text;
      TextView wifiSwitchedText = ViewBindings.findChildViewById(rootView, id);
      if (wifiSwitchedText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new AlertWifiSwitchedBinding((LinearLayout) rootView, wifiSwitchedAcceptBtn,
          wifiSwitchedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
