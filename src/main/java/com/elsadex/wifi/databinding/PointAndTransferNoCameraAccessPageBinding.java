/*
 * Gives typed access to the views of the point_and_transfer_no_camera_access_page layout. inflate
 * loads the layout and always ends in bind, which resolves the title and each included sub-layout
 * by id, binds each included view with its own binding class, and passes the results to the
 * private constructor. The first absent id aborts with a NullPointerException naming it, so a
 * returned instance has every field set. Nested bind calls can also throw, naming an id inside an
 * included layout.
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

/**
 * Binding for the no_camera_access_page layout. It has the same root, modal and title as the
 * connect-to-wifi pages, with four included layouts. There is no field or lookup for the QR
 * scanner.
 */
public final class PointAndTransferNoCameraAccessPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root view again, cast in bind; this field and getRoot return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout ConnectToKioskModal;

  @NonNull
  public final TextView connectToKioskModalTitle;

  @NonNull
  public final PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment;

  /**
   * Built by PointAndTransferNoCameraAccessFragmentBinding.bind, so its subtitle, title and
   * settings button are already resolved when this page binding exists.
   */
  @NonNull
  public final PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment;

  @NonNull
  public final PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView;

  @NonNull
  public final PointAndTransferStepsFragmentBinding pointAndTransferStepsView;

  /**
   * Reachable only from bind, which has already null-checked each view and built each nested
   * binding.
   */
  private PointAndTransferNoCameraAccessPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ConnectToKioskModal,
      @NonNull TextView connectToKioskModalTitle,
      @NonNull PointAndTransferConnectToWifiFragmentBinding pointAndTransferConnectToWifiFragment,
      @NonNull PointAndTransferNoCameraAccessFragmentBinding pointAndTransferNoCameraAccessFragment,
      @NonNull PointAndTransferRequestCameraAccessFragmentBinding pointAndTransferRequestCameraAccessView,
      @NonNull PointAndTransferStepsFragmentBinding pointAndTransferStepsView) {
    this.rootView = rootView;
    this.ConnectToKioskModal = ConnectToKioskModal;
    this.connectToKioskModalTitle = connectToKioskModalTitle;
    this.pointAndTransferConnectToWifiFragment = pointAndTransferConnectToWifiFragment;
    this.pointAndTransferNoCameraAccessFragment = pointAndTransferNoCameraAccessFragment;
    this.pointAndTransferRequestCameraAccessView = pointAndTransferRequestCameraAccessView;
    this.pointAndTransferStepsView = pointAndTransferStepsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferNoCameraAccessPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with false means the root is inflated without parent layout parameters and
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferNoCameraAccessPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout parameters; attaching, if asked, happens through addView
    // below.
    View root = inflater.inflate(R.layout.point_and_transfer_no_camera_access_page, parent, false);
    // With attachToParent true a null parent fails here, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferNoCameraAccessPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Cast before any lookup; a root of another type throws ClassCastException, not the
      // missing-id exception.
      ConstraintLayout ConnectToKioskModal = (ConstraintLayout) rootView;

      // Lookup order is title, connect-to-wifi, no-camera-access, request-camera-access, steps;
      // with several ids absent, only the earliest in this order is reported.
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
      PointAndTransferConnectToWifiFragmentBinding binding_pointAndTransferConnectToWifiFragment = PointAndTransferConnectToWifiFragmentBinding.bind(pointAndTransferConnectToWifiFragment);

      id = R.id.point_and_transfer_no_camera_access_fragment;
      View pointAndTransferNoCameraAccessFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferNoCameraAccessFragment == null) {
        break missingId;
      }
      // A failure inside this nested bind propagates directly and skips the remaining lookups in
      // this method.
      PointAndTransferNoCameraAccessFragmentBinding binding_pointAndTransferNoCameraAccessFragment = PointAndTransferNoCameraAccessFragmentBinding.bind(pointAndTransferNoCameraAccessFragment);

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

      return new PointAndTransferNoCameraAccessPageBinding((ConstraintLayout) rootView,
          ConnectToKioskModal, connectToKioskModalTitle, binding_pointAndTransferConnectToWifiFragment,
          binding_pointAndTransferNoCameraAccessFragment, binding_pointAndTransferRequestCameraAccessView,
          binding_pointAndTransferStepsView);
    }
    // Only reached via break, with id still set to the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
