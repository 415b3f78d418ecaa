/*
 * Wraps the view tree inflated from the point_and_transfer_connect_to_wifi_page2 layout so callers
 * reach its views through typed final fields instead of repeated lookups. Callers either inflate
 * the layout through one of the two inflate methods, which both end in bind, or hand an already
 * inflated root to bind directly. bind resolves the title view and five included sub-layouts by id
 * in a fixed order, wraps each included view in its own binding class, and passes everything to
 * the private constructor, so every instance holds non-null references. A missing id stops
 * construction with a NullPointerException naming that id.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class PointAndTransferConnectToWifiPage2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills this field by casting the root itself, so no separate
   * modal view is looked up.
   */
  @NonNull
  public final ConstraintLayout ConnectToKioskModal;

  @NonNull
  public final TextView connectToKioskModalTitle;

  /**
   * Nested binding built by calling that class's bind on the included view, so its own child
   * fields are already resolved.
   */
  @NonNull
  public final PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment;

  @NonNull
  public final PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment;

  @NonNull
  public final PointAndTransferQrScannerFragmentBinding pointAndTransferQrScannerFragment;

  @NonNull
  public final PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView;

  @NonNull
  public final PointAndTransferStepsFragmentBinding pointAndTransferStepsView;

  /**
   * Private, so instances only come out of bind, which checks every argument for null before
   * calling this.
   */
  private PointAndTransferConnectToWifiPage2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ConnectToKioskModal,
      @NonNull TextView connectToKioskModalTitle,
      @NonNull PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment,
      @NonNull PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment,
      @NonNull PointAndTransferQrScannerFragmentBinding pointAndTransferQrScannerFragment,
      @NonNull PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView,
      @NonNull PointAndTransferStepsFragmentBinding pointAndTransferStepsView) {
    this.rootView = rootView;
    this.ConnectToKioskModal = ConnectToKioskModal;
    this.connectToKioskModalTitle = connectToKioskModalTitle;
    this.pointAndTransferConnectToWifiFragment = pointAndTransferConnectToWifiFragment;
    this.pointAndTransferNoCameraAccessFragment = pointAndTransferNoCameraAccessFragment;
    this.pointAndTransferQrScannerFragment = pointAndTransferQrScannerFragment;
    this.pointAndTransferRequestCameraAccessView = pointAndTransferRequestCameraAccessView;
    this.pointAndTransferStepsView = pointAndTransferStepsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferConnectToWifiPage2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferConnectToWifiPage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout parameters from it;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.point_and_transfer_connect_to_wifi_page2, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferConnectToWifiPage2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This cast happens before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-id error.
      ConstraintLayout ConnectToKioskModal = (ConstraintLayout) rootView;

      // Lookups run in this order and stop at the first null, so if both the title and the steps
      // view are absent the exception names only the title's id.
      id = R.id.connect_to_kiosk_modal_title;
      TextView connectToKioskModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectToKioskModalTitle == null) {
        break missingId;
      }

      id = R.id.point_and_transfer_connect_to_wifi_fragment;
      View pointAndTransferConnectToWifiFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferConnectToWifiFragment == null) {
        break missingId;
      }
      // A child binding's bind can throw its own missing-view exception, naming an id inside the
      // included layout, before the remaining lookups here run.
      PointAndTransferConnectToWifiFragmentBinding binding_pointAndTransferConnectToWifiFragment = PointAndTransferConnectToWifiFragmentBinding.bind(pointAndTransferConnectToWifiFragment);

      id = R.id.point_and_transfer_no_camera_access_fragment;
      View pointAndTransferNoCameraAccessFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferNoCameraAccessFragment == null) {
        break missingId;
      }
      PointAndTransferNoCameraAccessFragmentBinding binding_pointAndTransferNoCameraAccessFragment = PointAndTransferNoCameraAccessFragmentBinding.bind(pointAndTransferNoCameraAccessFragment);

      id = R.id.point_and_transfer_qr_scanner_fragment;
      View pointAndTransferQrScannerFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferQrScannerFragment == null) {
        break missingId;
      }
      PointAndTransferQrScannerFragmentBinding binding_pointAndTransferQrScannerFragment = PointAndTransferQrScannerFragmentBinding.bind(pointAndTransferQrScannerFragment);

      id = R.id.point_and_transfer_request_camera_access_view;
      View pointAndTransferRequestCameraAccessView = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferRequestCameraAccessView == null) {
        break missingId;
      }
      PointAndTransferRequestCameraAccessFragmentBinding binding_pointAndTransferRequestCameraAccessView = PointAndTransferRequestCameraAccessFragmentBinding.bind(pointAndTransferRequestCameraAccessView);

      id = R.id.point_and_transfer_steps_view;
      View pointAndTransferStepsView = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferStepsView == null) {
        break missingId;
      }
      PointAndTransferStepsFragmentBinding binding_pointAndTransferStepsView = PointAndTransferStepsFragmentBinding.bind(pointAndTransferStepsView);

      return new PointAndTransferConnectToWifiPage2Binding((ConstraintLayout) rootView,
          ConnectToKioskModal, connectToKioskModalTitle, binding_pointAndTransferConnectToWifiFragment,
          binding_pointAndTransferNoCameraAccessFragment, binding_pointAndTransferQrScannerFragment,
          binding_pointAndTransferRequestCameraAccessView, binding_pointAndTransferStepsView);
    }
    // Reached only through a break, so id holds the value set just before the failed lookup;
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
