/*
 * Binds the image_grid_cell_tag view tree: a RelativeLayout root holding an overlay
 * RelativeLayout, a CheckBox named outsideImageview and three image views. The inflate overloads
 * create the tree, optionally attach it, and call bind. bind resolves the five ids in a fixed
 * order and returns a holder only when all are found; otherwise it throws naming the first absent
 * id.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ImageGridCellTagBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a RelativeLayout, matching the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout imageSelectedOverlay;

  @NonNull
  public final CheckBox outsideImageview;

  @NonNull
  public final ImageView tagInsideImageview;

  @NonNull
  public final ImageView tagOutsideImageviewSource;

  @NonNull
  public final ImageView unsupportedImage;

  /**
   * Private; bind is the only caller and supplies five non-null views.
   */
  private ImageGridCellTagBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout imageSelectedOverlay, @NonNull CheckBox outsideImageview,
      @NonNull ImageView tagInsideImageview, @NonNull ImageView tagOutsideImageviewSource,
      @NonNull ImageView unsupportedImage) {
    this.rootView = rootView;
    this.imageSelectedOverlay = imageSelectedOverlay;
    this.outsideImageview = outsideImageview;
    this.tagInsideImageview = tagInsideImageview;
    this.tagOutsideImageviewSource = tagOutsideImageviewSource;
    this.unsupportedImage = unsupportedImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root stays detached and gets no container layout parameters.
   */
  @NonNull
  public static ImageGridCellTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageGridCellTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false; attachToParent is honoured below through addView
    // instead.
    View root = inflater.inflate(R.layout.image_grid_cell_tag, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGridCellTagBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A failed lookup breaks out of this block, skipping the return and leaving id at the view
    // that was not found.
    missingId: {
      id = R.id.image_selected_overlay;
      RelativeLayout imageSelectedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageSelectedOverlay == null) {
        break missingId;
      }

      // The lookup is typed as CheckBox, so a view with this id of another type throws
      // ClassCastException here.
      id = R.id.outside_imageview;
      CheckBox outsideImageview = ViewBindings.findChildViewById(rootView, id);
      if (outsideImageview == null) {
        break missingId;
      }

      id = R.id.tag_inside_imageview;
      ImageView tagInsideImageview = ViewBindings.findChildViewById(rootView, id);
      if (tagInsideImageview == null) {
        break missingId;
      }

      id = R.id.tag_outside_imageview_source;
      ImageView tagOutsideImageviewSource = ViewBindings.findChildViewById(rootView, id);
      if (tagOutsideImageviewSource == null) {
        break missingId;
      }

      id = R.id.unsupported_image;
      ImageView unsupportedImage = ViewBindings.findChildViewById(rootView, id);
      if (unsupportedImage == null) {
        break missingId;
      }

      // The cast needs the root to be a RelativeLayout; a different root type fails only after all
      // five children were found.
      return new ImageGridCellTagBinding((RelativeLayout) rootView, imageSelectedOverlay,
          outsideImageview, tagInsideImageview, tagOutsideImageviewSource, unsupportedImage);
    }
    // getResourceName converts the id into a package:type/entry name, for example ending in
    // id/tag_inside_imageview when that view is the first missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
