/*
 * Holds typed references to the views of the point_and_transfer_connect_to_wifi_page layout. The
 * inflate overloads load that layout and delegate to bind, and bind can also be called on a root
 * inflated elsewhere. bind checks the title and five included layouts by id one after another,
 * turns each included view into its own binding object, and builds the instance through the
 * private constructor only once all are present. The first id not found stops binding with a
 * NullPointerException that names the resource.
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

public final class PointAndTransferConnectToWifiPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind fills it by casting the root, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout ConnectToKioskModal;

  @NonNull
  public final TextView connectToKioskModalTitle;

  @NonNull
  public final PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment;

  /**
   * Wraps the included no-camera-access view; its bind has already checked that view's subtitle,
   * title and settings button.
   */
  @NonNull
  public final PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment;

  @NonNull
  public final PointAndTransferQrScannerFragmentBinding pointAndTransferQrScannerFragment;

  @NonNull
  public final PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView;

  /**
   * Final and assigned once in the constructor, so it keeps the view references found during bind.
   */
  @NonNull
  public final PointAndTransferStepsFragmentBinding pointAndTransferStepsView;

  /**
   * Private, so bind is the only way in and every argument arrives non-null.
   */
  private PointAndTransferConnectToWifiPageBinding(@NonNull ConstraintLayout rootView,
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
  public static PointAndTransferConnectToWifiPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferConnectToWifiPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed through; the parent is used only for layout parameters, and
    // attaching is done by addView below.
    View root = inflater.inflate(R.layout.point_and_transfer_connect_to_wifi_page, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferConnectToWifiPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Cast up front, so a root of the wrong type throws ClassCastException before any id is
      // checked.
      ConstraintLayout ConnectToKioskModal = (ConstraintLayout) rootView;

      // Ids are checked in this fixed order and the method stops at the first null, so with
      // several absent only the earliest is reported.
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
      // This nested bind may throw its own missing-view exception naming an id from the included
      // layout, skipping the later lookups here.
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

      return new PointAndTransferConnectToWifiPageBinding((ConstraintLayout) rootView,
          ConnectToKioskModal, connectToKioskModalTitle, binding_pointAndTransferConnectToWifiFragment,
          binding_pointAndTransferNoCameraAccessFragment, binding_pointAndTransferQrScannerFragment,
          binding_pointAndTransferRequestCameraAccessView, binding_pointAndTransferStepsView);
    }
    // id still holds the value from the lookup that failed; getResourceName makes it readable for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
