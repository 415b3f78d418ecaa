/*
 * Binds the point_and_transfer_request_camera_page layout with the same seven members and the same
 * lookup sequence as PointAndTransferQrScannerPageBinding: a title text view plus five nested
 * section bindings under a ConstraintLayout root. inflate builds the tree and passes it to bind.
 * bind resolves each child and builds each section's binding in turn, then constructs the final
 * immutable object. Any missing required view, whether directly under the page or inside a
 * section, ends construction with a NullPointerException that names the missing resource ID.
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

public final class PointAndTransferRequestCameraPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root view itself, cast once in bind, so it always refers to the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout ConnectToKioskModal;

  @NonNull
  public final TextView connectToKioskModalTitle;

  @NonNull
  public final PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment;

  @NonNull
  public final PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment;

  @NonNull
  public final PointAndTransferQrScannerFragmentBinding pointAndTransferQrScannerFragment;

  /**
   * Built by PointAndTransferRequestCameraAccessFragmentBinding.bind on the included child, so its
   * buttons, text and icon are already resolved and typed.
   */
  @NonNull
  public final PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView;

  @NonNull
  public final PointAndTransferStepsFragmentBinding pointAndTransferStepsView;

  private PointAndTransferRequestCameraPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ConnectToKioskModal, @NonNull TextView connectToKioskModalTitle,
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
  public static PointAndTransferRequestCameraPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferRequestCameraPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated without attaching, which makes the return value the page root
    // that bind expects, not the parent group.
    View root = inflater.inflate(R.layout.point_and_transfer_request_camera_page, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferRequestCameraPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      // The root is cast before the title lookup, so a root of another type fails with
      // ClassCastException before any missing-ID check runs.
      ConstraintLayout ConnectToKioskModal = (ConstraintLayout) rootView;

      id = R.id.connect_to_kiosk_modal_title;
      // A null here exits the labeled block with id set to connect_to_kiosk_modal_title, and none
      // of the later sections are searched.
      TextView connectToKioskModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectToKioskModalTitle == null) {
        break missingId;
      }

      id = R.id.point_and_transfer_connect_to_wifi_fragment;
      View pointAndTransferConnectToWifiFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferConnectToWifiFragment == null) {
        break missingId;
      }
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
      // Example: if point_and_transfer_request_camera_access_view is present but contains no
      // gear_icon, the nested bind throws, and the message names gear_icon rather than this
      // child's ID.
      PointAndTransferRequestCameraAccessFragmentBinding binding_pointAndTransferRequestCameraAccessView = PointAndTransferRequestCameraAccessFragmentBinding.bind(pointAndTransferRequestCameraAccessView);

      id = R.id.point_and_transfer_steps_view;
      View pointAndTransferStepsView = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferStepsView == null) {
        break missingId;
      }
      PointAndTransferStepsFragmentBinding binding_pointAndTransferStepsView = PointAndTransferStepsFragmentBinding.bind(pointAndTransferStepsView);

      // All six lookups have succeeded at this point, so the constructor receives only non-null
      // values, matching its annotations.
      return new PointAndTransferRequestCameraPageBinding((ConstraintLayout) rootView,
          ConnectToKioskModal, connectToKioskModalTitle,
          binding_pointAndTransferConnectToWifiFragment,
          binding_pointAndTransferNoCameraAccessFragment,
          binding_pointAndTransferQrScannerFragment,
          binding_pointAndTransferRequestCameraAccessView,
          binding_pointAndTransferStepsView);
    }
    // Turns the numeric ID left by the failed lookup into its full package:type/name resource name
    // for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
