/*
 * Binds the point_and_transfer_steps_fragment layout, a LinearLayout holding two icon-and-text
 * pairs, to typed fields. inflate builds the tree and calls bind. bind looks up the four children
 * in a fixed order and either returns an immutable binding or throws a NullPointerException naming
 * the first missing ID. The page bindings in this package call bind on their included steps view.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class PointAndTransferStepsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qrCodeIcon;

  @NonNull
  public final TextView scanTheQrCode;

  @NonNull
  public final ImageView selPhotosIcon;

  @NonNull
  public final TextView selectPhotos;

  private PointAndTransferStepsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView qrCodeIcon, @NonNull TextView scanTheQrCode,
      @NonNull ImageView selPhotosIcon, @NonNull TextView selectPhotos) {
    this.rootView = rootView;
    this.qrCodeIcon = qrCodeIcon;
    this.scanTheQrCode = scanTheQrCode;
    this.selPhotosIcon = selPhotosIcon;
    this.selectPhotos = selectPhotos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferStepsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferStepsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes this return the steps root itself, which bind then
    // casts; attaching to the parent happens only in the explicit step below.
    View root = inflater.inflate(R.layout.point_and_transfer_steps_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferStepsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      // Example: if qr_code_icon is present and scan_the_qr_code is absent, the break happens with
      // id set to scan_the_qr_code, and the two later children are never searched.
      id = R.id.qr_code_icon;
      ImageView qrCodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeIcon == null) {
        break missingId;
      }

      id = R.id.scan_the_qr_code;
      TextView scanTheQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanTheQrCode == null) {
        break missingId;
      }

      id = R.id.sel_photos_icon;
      ImageView selPhotosIcon = ViewBindings.findChildViewById(rootView, id);
      if (selPhotosIcon == null) {
        break missingId;
      }

      id = R.id.select_photos;
      TextView selectPhotos = ViewBindings.findChildViewById(rootView, id);
      if (selectPhotos == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout throws ClassCastException
      // after all four children have been found.
      return new PointAndTransferStepsFragmentBinding((LinearLayout) rootView, qrCodeIcon,
          scanTheQrCode, selPhotosIcon, selectPhotos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
