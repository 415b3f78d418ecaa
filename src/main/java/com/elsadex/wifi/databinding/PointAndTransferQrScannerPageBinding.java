/*
 * Wraps the view tree of the point_and_transfer_qr_scanner_page layout in typed fields, so callers
 * reach its title text and five nested sections without repeated lookups. Either inflate overload
 * creates the tree and hands it to bind. bind finds each required child, wraps each nested section
 * by calling that section binding's own bind, and builds the instance. A missing child stops
 * construction with a NullPointerException that names its resource ID. Once the object exists,
 * every field is final and already resolved, so the binding holds no changing state.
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

public final class PointAndTransferQrScannerPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself into this field
   * instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout ConnectToKioskModal;

  @NonNull
  public final TextView connectToKioskModalTitle;

  /**
   * Each nested binding is built from a child view found under the root, so its own fields are
   * already resolved when this object is constructed.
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

  private PointAndTransferQrScannerPageBinding(@NonNull ConstraintLayout rootView,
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
  public static PointAndTransferQrScannerPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container from which to build layout parameters for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferQrScannerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so the inflater returns this
    // layout's root rather than the parent; the parent is still passed so the root gets layout
    // parameters that suit it.
    View root = inflater.inflate(R.layout.point_and_transfer_qr_scanner_page, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferQrScannerPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even if every child is present.
      ConstraintLayout ConnectToKioskModal = (ConstraintLayout) rootView;

      id = R.id.connect_to_kiosk_modal_title;
      // The search covers views below rootView, not rootView itself; a null result leaves the
      // block with id still holding this lookup's ID.
      TextView connectToKioskModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectToKioskModalTitle == null) {
        break missingId;
      }

      id = R.id.point_and_transfer_connect_to_wifi_fragment;
      View pointAndTransferConnectToWifiFragment = ViewBindings.findChildViewById(rootView, id);
      if (pointAndTransferConnectToWifiFragment == null) {
        break missingId;
      }
      // The nested bind resolves that section's own required children, so a gap inside the section
      // throws from there and names the inner ID rather than this section's ID.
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

      // This line is reached only when all six lookups succeed, so every field is non-null as
      // annotated.
      return new PointAndTransferQrScannerPageBinding((ConstraintLayout) rootView,
          ConnectToKioskModal, connectToKioskModalTitle,
          binding_pointAndTransferConnectToWifiFragment,
          binding_pointAndTransferNoCameraAccessFragment,
          binding_pointAndTransferQrScannerFragment,
          binding_pointAndTransferRequestCameraAccessView,
          binding_pointAndTransferStepsView);
    }
    // Example: if the title is found but point_and_transfer_connect_to_wifi_fragment is not, id
    // still equals that fragment's ID, and the message ends with its full package:type/name
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
