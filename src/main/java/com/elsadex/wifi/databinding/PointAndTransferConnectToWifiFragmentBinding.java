/*
 * Binds the point_and_transfer_connect_to_wifi_fragment tree: a ConstraintLayout root with an
 * image view, two text views and an AppCompatButton. Both inflate overloads create the tree and
 * pass it to bind. bind resolves the four ids in order and returns a holder only when all exist.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class PointAndTransferConnectToWifiFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind casts the passed view to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final TextView useWalmartWiFiContent;

  @NonNull
  public final TextView useWalmartWifiTitle;

  /**
   * Declared as AppCompatButton, so the view under wifi_next_button must be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatButton wifiNextButton;

  /**
   * Private, so holders come only from bind with all four views present.
   */
  private PointAndTransferConnectToWifiFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView5, @NonNull TextView useWalmartWiFiContent,
      @NonNull TextView useWalmartWifiTitle, @NonNull AppCompatButton wifiNextButton) {
    this.rootView = rootView;
    this.imageView5 = imageView5;
    this.useWalmartWiFiContent = useWalmartWiFiContent;
    this.useWalmartWifiTitle = useWalmartWifiTitle;
    this.wifiNextButton = wifiNextButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, giving a detached root with no container layout
   * parameters.
   */
  @NonNull
  public static PointAndTransferConnectToWifiFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferConnectToWifiFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when a parent is given. The parent then only supplies layout
    // parameters until addView below runs.
    View root = inflater.inflate(R.layout.point_and_transfer_connect_to_wifi_fragment, parent, false);
    // attachToParent true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferConnectToWifiFragmentBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Each of the four lookups breaks out on null, so at most one missing id is ever reported.
    missingId: {
      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.use_walmart_wi_fi_content;
      TextView useWalmartWiFiContent = ViewBindings.findChildViewById(rootView, id);
      if (useWalmartWiFiContent == null) {
        break missingId;
      }

      id = R.id.use_walmart_wifi_title;
      TextView useWalmartWifiTitle = ViewBindings.findChildViewById(rootView, id);
      if (useWalmartWifiTitle == null) {
        break missingId;
      }

      // Typed as AppCompatButton; a plain view with this id throws ClassCastException on
      // assignment.
      id = R.id.wifi_next_button;
      AppCompatButton wifiNextButton = ViewBindings.findChildViewById(rootView, id);
      if (wifiNextButton == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a ConstraintLayout or the
      // cast throws.
      return new PointAndTransferConnectToWifiFragmentBinding((ConstraintLayout) rootView,
          imageView5, useWalmartWiFiContent, useWalmartWifiTitle, wifiNextButton);
    }
    // For example, if imageView5 is absent, id is R.id.imageView5 and the message ends with its
    // package:id/imageView5 name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
