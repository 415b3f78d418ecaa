/*
 * Binds the alert_working_layout view tree: inflate creates it, and bind wraps its LinearLayout
 * root with the required loadingImg text view, which it finds by the id loading_img.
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

public final class AlertWorkingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadingImg;

  private AlertWorkingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loadingImg) {
    this.rootView = rootView;
    this.loadingImg = loadingImg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertWorkingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertWorkingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for LayoutParams; attachToRoot stays false so bind receives this
    // layout's root, and addView attaches it when asked.
    View root = inflater.inflate(R.layout.alert_working_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertWorkingLayoutBinding bind(@NonNull View rootView) {
    TextView loadingImg = ViewBindings.findChildViewById(rootView, R.id.loading_img);
    if (loadingImg == null) {
      // Resolves the id to its resource name, of the form package:id/loading_img, for the
      // exception message. A layout missing that view therefore fails here rather than later with
      // a null field.
      String missingId = rootView.getResources().getResourceName(R.id.loading_img);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AlertWorkingLayoutBinding((LinearLayout) rootView, loadingImg);
  }
}
