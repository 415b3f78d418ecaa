/*
 * Binds the alert_reconnect_warning_layout view tree: inflate creates it, and bind checks that its
 * one required child, txt, is present before wrapping it with the RelativeLayout root for callers
 * to fill and display.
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

public final class AlertReconnectWarningLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView txt;

  private AlertReconnectWarningLayoutBinding(@NonNull RelativeLayout rootView,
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
  public static AlertReconnectWarningLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertReconnectWarningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the result is this layout's root and not parent, while
    // parent still provides LayoutParams; addView then does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.alert_reconnect_warning_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertReconnectWarningLayoutBinding bind(@NonNull View rootView) {
    TextView txt = ViewBindings.findChildViewById(rootView, R.id.txt);
    if (txt == null) {
      // The message carries the resource name of the missing id, of the form package:id/txt, so a
      // layout without txt is reported by name.
      String missingId = rootView.getResources().getResourceName(R.id.txt);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AlertReconnectWarningLayoutBinding((RelativeLayout) rootView, txt);
  }
}
