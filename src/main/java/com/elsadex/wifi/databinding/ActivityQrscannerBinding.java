/*
 * Binds the QR scanner layout, whose root is itself the only exposed view. bind does no child
 * lookups. It casts the given root to RelativeLayout and stores that one object both as the root
 * and as ConnectToKioskModal.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elsadex.wifi.R;

public final class ActivityQrscannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, since bind assigns the root to both.
   */
  @NonNull
  public final RelativeLayout ConnectToKioskModal;

  private ActivityQrscannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout ConnectToKioskModal) {
    this.rootView = rootView;
    this.ConnectToKioskModal = ConnectToKioskModal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrscannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrscannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_qrscanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrscannerBinding bind(@NonNull View rootView) {
    // Explicit check, because no child lookup runs here that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RelativeLayout.
    RelativeLayout ConnectToKioskModal = (RelativeLayout) rootView;

    return new ActivityQrscannerBinding((RelativeLayout) rootView, ConnectToKioskModal);
  }
}
