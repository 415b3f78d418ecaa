/*
 * Gives typed access to the camera-permission prompt in
 * point_and_transfer_request_camera_access_fragment: two buttons, a text view and an icon under a
 * ConstraintLayout root. inflate creates the tree and delegates to bind. bind resolves the four
 * children in a fixed order and throws a NullPointerException that names the first one absent. The
 * page bindings in this package call bind directly on the included child view rather than
 * inflating.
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

public final class PointAndTransferRequestCameraAccessFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton allowAccessButton;

  @NonNull
  public final TextView allowAccessText;

  @NonNull
  public final AppCompatButton denyAccessButton;

  @NonNull
  public final ImageView gearIcon;

  /**
   * This is the same object as rootView; bind fills both fields from the one cast of the root.
   */
  @NonNull
  public final ConstraintLayout pointAndTransferRequestCameraAccessView;

  private PointAndTransferRequestCameraAccessFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton allowAccessButton, @NonNull TextView allowAccessText,
      @NonNull AppCompatButton denyAccessButton, @NonNull ImageView gearIcon,
      @NonNull ConstraintLayout pointAndTransferRequestCameraAccessView) {
    this.rootView = rootView;
    this.allowAccessButton = allowAccessButton;
    this.allowAccessText = allowAccessText;
    this.denyAccessButton = denyAccessButton;
    this.gearIcon = gearIcon;
    this.pointAndTransferRequestCameraAccessView = pointAndTransferRequestCameraAccessView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferRequestCameraAccessFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferRequestCameraAccessFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root; attaching is done by hand
    // below, and that step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.point_and_transfer_request_camera_access_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferRequestCameraAccessFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      // The lookup order decides which ID the error names when several children are missing;
      // allow_access_button is checked first, then the text, the deny button and the gear icon.
      id = R.id.allow_access_button;
      AppCompatButton allowAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (allowAccessButton == null) {
        break missingId;
      }

      id = R.id.allow_access_text;
      TextView allowAccessText = ViewBindings.findChildViewById(rootView, id);
      if (allowAccessText == null) {
        break missingId;
      }

      id = R.id.deny_access_button;
      AppCompatButton denyAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (denyAccessButton == null) {
        break missingId;
      }

      id = R.id.gear_icon;
      ImageView gearIcon = ViewBindings.findChildViewById(rootView, id);
      if (gearIcon == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a missing child is reported before a root that is not
      // a ConstraintLayout would throw ClassCastException.
      ConstraintLayout pointAndTransferRequestCameraAccessView = (ConstraintLayout) rootView;

      return new PointAndTransferRequestCameraAccessFragmentBinding((ConstraintLayout) rootView,
          allowAccessButton, allowAccessText, denyAccessButton, gearIcon,
          pointAndTransferRequestCameraAccessView);
    }
    // Execution gets here only through a break, so id holds the ID of the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
