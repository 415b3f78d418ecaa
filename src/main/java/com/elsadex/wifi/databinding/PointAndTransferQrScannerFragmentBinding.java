/*
 * Binds the point_and_transfer_qr_scanner_fragment layout, whose root is a ScrollView holding a
 * camera PreviewView. bind finds the preview by id, then reuses the root as the container field,
 * so viewFinderContainer and getRoot return the same ScrollView. A missing viewFinder id throws a
 * NullPointerException naming it.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class PointAndTransferQrScannerFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Not looked up by id; bind sets it from the root.
   */
  @NonNull
  public final ScrollView viewFinderContainer;

  private PointAndTransferQrScannerFragmentBinding(@NonNull ScrollView rootView,
      @NonNull PreviewView viewFinder, @NonNull ScrollView viewFinderContainer) {
    this.rootView = rootView;
    this.viewFinder = viewFinder;
    this.viewFinderContainer = viewFinderContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferQrScannerFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferQrScannerFragmentBinding inflate(LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; addView below attaches when asked and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.point_and_transfer_qr_scanner_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferQrScannerFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // This cast runs only after viewFinder is found, so a missing preview is reported before any
      // ClassCastException from a non-ScrollView root.
      ScrollView viewFinderContainer = (ScrollView) rootView;

      return new PointAndTransferQrScannerFragmentBinding((ScrollView) rootView, viewFinder,
          viewFinderContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
