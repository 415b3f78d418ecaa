/*
 * Binds the btn_custom_layout view tree: inflate builds it, and bind keeps its LinearLayout root
 * with the required doneBtn button, found under the id doneBtn.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class BtnCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button doneBtn;

  private BtnCustomLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button doneBtn) {
    this.rootView = rootView;
    this.doneBtn = doneBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtnCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtnCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return this layout's root rather than
    // parent, which is what bind must receive; parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.btn_custom_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtnCustomLayoutBinding bind(@NonNull View rootView) {
    Button doneBtn = ViewBindings.findChildViewById(rootView, R.id.doneBtn);
    if (doneBtn == null) {
      String missingId = rootView.getResources().getResourceName(R.id.doneBtn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only after doneBtn was found; the cast needs the root to be a LinearLayout, or it
    // throws ClassCastException.
    return new BtnCustomLayoutBinding((LinearLayout) rootView, doneBtn);
  }
}
