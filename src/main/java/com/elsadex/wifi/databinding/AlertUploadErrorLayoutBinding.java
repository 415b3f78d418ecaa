/*
 * Binds the alert_upload_error_layout view tree: inflate creates it, and bind wraps its
 * LinearLayout root with the one required child, txt, throwing if txt is not found.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class AlertUploadErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txt;

  private AlertUploadErrorLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView txt) {
    this.rootView = rootView;
    this.txt = txt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertUploadErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root is built detached and without container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertUploadErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that bind gets this layout's root rather than
    // parent. parent, if given, only supplies LayoutParams, and addView attaches the view
    // afterwards.
    View root = inflater.inflate(R.layout.alert_upload_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertUploadErrorLayoutBinding bind(@NonNull View rootView) {
    TextView txt = ViewBindings.findChildViewById(rootView, R.id.txt);
    if (txt == null) {
      // The exception text ends with the resource name of txt, such as package:id/txt.
      String missingId = rootView.getResources().getResourceName(R.id.txt);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AlertUploadErrorLayoutBinding((LinearLayout) rootView, txt);
  }
}
