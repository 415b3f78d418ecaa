/*
 * Binds activity_add_images, a RelativeLayout root with a required Button and ImageView, to typed
 * fields. Each inflate path ends in bind. bind resolves both ids in turn and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityAddImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acAddimagesBtn;

  @NonNull
  public final ImageView greenCheckmark;

  private ActivityAddImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull Button acAddimagesBtn, @NonNull ImageView greenCheckmark) {
    this.rootView = rootView;
    this.acAddimagesBtn = acAddimagesBtn;
    this.greenCheckmark = greenCheckmark;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent only shapes layout params; attachToParent
    // true with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.activity_add_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddImagesBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // The button is checked before the checkmark; if the button is missing, the checkmark is never
    // looked up and the error names ac_addimages_btn.
    missingId: {
      id = R.id.ac_addimages_btn;
      Button acAddimagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (acAddimagesBtn == null) {
        break missingId;
      }

      id = R.id.green_checkmark;
      ImageView greenCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (greenCheckmark == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityAddImagesBinding((RelativeLayout) rootView, acAddimagesBtn,
          greenCheckmark);
    }
    // id holds whichever lookup broke out, so its resource name identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
