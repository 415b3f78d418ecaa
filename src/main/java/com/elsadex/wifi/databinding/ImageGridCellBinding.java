/*
 * Binds the image_grid_cell view tree: a RelativeLayout root with six children. These are a camera
 * icon image, a time text view, an overlay RelativeLayout, an inside image view, a CheckBox stored
 * as outsideImageview, and an unsupported image view. inflate builds the tree and passes it to
 * bind, which resolves the six ids in declaration order. It returns a holder only when every view
 * is present, and otherwise throws a NullPointerException naming the first absent id. The fields
 * are final, so a holder keeps pointing at the same views even if the tree is later changed.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ImageGridCellBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the bound view to RelativeLayout to fill it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageGridCellVideoCamIcon;

  @NonNull
  public final TextView imageGridCellVideoTime;

  @NonNull
  public final RelativeLayout imageSelectedOverlay;

  @NonNull
  public final ImageView insideImageview;

  /**
   * Declared as a CheckBox even though its name says image view; bind looks it up with that type.
   */
  @NonNull
  public final CheckBox outsideImageview;

  @NonNull
  public final ImageView unsupportedImage;

  /**
   * Private, so only bind can create an instance, and only with all six views resolved.
   */
  private ImageGridCellBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageGridCellVideoCamIcon, @NonNull TextView imageGridCellVideoTime,
      @NonNull RelativeLayout imageSelectedOverlay, @NonNull ImageView insideImageview,
      @NonNull CheckBox outsideImageview, @NonNull ImageView unsupportedImage) {
    this.rootView = rootView;
    this.imageGridCellVideoCamIcon = imageGridCellVideoCamIcon;
    this.imageGridCellVideoTime = imageGridCellVideoTime;
    this.imageSelectedOverlay = imageSelectedOverlay;
    this.insideImageview = insideImageview;
    this.outsideImageview = outsideImageview;
    this.unsupportedImage = unsupportedImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached root with a null parent, where the inflater applies no container
   * layout parameters.
   */
  @NonNull
  public static ImageGridCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is only used for layout parameters unless attachToParent is true, in which
   * case the root is also added to it.
   */
  @NonNull
  public static ImageGridCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_grid_cell, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGridCellBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Six lookups run in sequence; the first null result breaks out, so later ids are not checked.
    missingId: {
      id = R.id.image_grid_cell_video_cam_icon;
      ImageView imageGridCellVideoCamIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageGridCellVideoCamIcon == null) {
        break missingId;
      }

      id = R.id.image_grid_cell_video_time;
      TextView imageGridCellVideoTime = ViewBindings.findChildViewById(rootView, id);
      if (imageGridCellVideoTime == null) {
        break missingId;
      }

      // This lookup returns a RelativeLayout because the overlay is itself a container inside the
      // cell.
      id = R.id.image_selected_overlay;
      RelativeLayout imageSelectedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageSelectedOverlay == null) {
        break missingId;
      }

      id = R.id.inside_imageview;
      ImageView insideImageview = ViewBindings.findChildViewById(rootView, id);
      if (insideImageview == null) {
        break missingId;
      }

      // If this view exists but is not a CheckBox, the assignment from the generic lookup fails
      // with ClassCastException.
      id = R.id.outside_imageview;
      CheckBox outsideImageview = ViewBindings.findChildViewById(rootView, id);
      if (outsideImageview == null) {
        break missingId;
      }

      id = R.id.unsupported_image;
      ImageView unsupportedImage = ViewBindings.findChildViewById(rootView, id);
      if (unsupportedImage == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root cast requires a RelativeLayout.
      return new ImageGridCellBinding((RelativeLayout) rootView, imageGridCellVideoCamIcon,
          imageGridCellVideoTime, imageSelectedOverlay, insideImageview, outsideImageview,
          unsupportedImage);
    }
    // For example, if unsupported_image is missing, id still holds R.id.unsupported_image, and
    // getResourceName yields its package:id/unsupported_image name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
