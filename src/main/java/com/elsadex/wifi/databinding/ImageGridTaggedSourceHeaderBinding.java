/*
 * Binds the image_grid_tagged_source_header tree: a LinearLayout root and one TextView named
 * tagInsideImageview. inflate creates the tree and calls bind, which checks for that single child
 * and throws a NullPointerException naming its id if it is absent.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ImageGridTaggedSourceHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tagInsideImageview;

  /**
   * Private; bind calls it only after the text view was found.
   */
  private ImageGridTaggedSourceHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tagInsideImageview) {
    this.rootView = rootView;
    this.tagInsideImageview = tagInsideImageview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageGridTaggedSourceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached, then added to parent only when attachToParent is true; a null
   * parent in that case throws NullPointerException.
   */
  @NonNull
  public static ImageGridTaggedSourceHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_grid_tagged_source_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGridTaggedSourceHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // With a single lookup the labeled block has one exit, reached only when tag_inside_imageview
    // is missing.
    missingId: {
      id = R.id.tag_inside_imageview;
      // Despite its name the field is a TextView, so a view with this id of another type fails
      // with ClassCastException.
      TextView tagInsideImageview = ViewBindings.findChildViewById(rootView, id);
      if (tagInsideImageview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with another root type fails here.
      return new ImageGridTaggedSourceHeaderBinding((LinearLayout) rootView, tagInsideImageview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
