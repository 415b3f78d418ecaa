/*
 * Binds the point_and_transfer_no_camera_access_fragment layout: two TextViews and a Button found
 * by id under a ConstraintLayout root and held in final fields. The inflate methods load the
 * layout and call bind; bind looks up the three children in order and throws on the first one
 * absent. The page bindings in this package call bind on an included view of this layout, so a
 * missing child here surfaces while binding those pages.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class PointAndTransferNoCameraAccessFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noCameraAccessSubtitle;

  @NonNull
  public final TextView noCameraAccessTitle;

  @NonNull
  public final Button noCameraGoToSettingsButton;

  private PointAndTransferNoCameraAccessFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noCameraAccessSubtitle, @NonNull TextView noCameraAccessTitle,
      @NonNull Button noCameraGoToSettingsButton) {
    this.rootView = rootView;
    this.noCameraAccessSubtitle = noCameraAccessSubtitle;
    this.noCameraAccessTitle = noCameraAccessTitle;
    this.noCameraGoToSettingsButton = noCameraGoToSettingsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointAndTransferNoCameraAccessFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointAndTransferNoCameraAccessFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters; the
    // explicit addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.point_and_transfer_no_camera_access_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointAndTransferNoCameraAccessFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Checked in the order subtitle, title, button; the first null one is the id reported.
      id = R.id.no_camera_access_subtitle;
      TextView noCameraAccessSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (noCameraAccessSubtitle == null) {
        break missingId;
      }

      id = R.id.no_camera_access_title;
      TextView noCameraAccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (noCameraAccessTitle == null) {
        break missingId;
      }

      id = R.id.no_camera_go_to_settings_button;
      Button noCameraGoToSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (noCameraGoToSettingsButton == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups succeed, so a non-ConstraintLayout
      // root with all children present fails with ClassCastException.
      return new PointAndTransferNoCameraAccessFragmentBinding((ConstraintLayout) rootView,
          noCameraAccessSubtitle, noCameraAccessTitle, noCameraGoToSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
