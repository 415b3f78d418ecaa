/*
 * Binds the getting_started_step5_layout tree, holding its root LinearLayout, an image view and
 * three text views. The inflate overloads create the tree and delegate to bind. bind searches the
 * children in the order img, txt_step1, subtitle, title, and stops at the first one that is
 * absent. A holder is built only when all four are found, so every public field is non-null for
 * the life of the instance.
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

public final class GettingStartedStep5LayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView txtStep1;

  @NonNull
  public final TextView txtStep5MainSubtitle;

  @NonNull
  public final TextView txtStep5MainTitle;

  private GettingStartedStep5LayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView img,
      @NonNull TextView txtStep1, @NonNull TextView txtStep5MainSubtitle,
      @NonNull TextView txtStep5MainTitle) {
    this.rootView = rootView;
    this.img = img;
    this.txtStep1 = txtStep1;
    this.txtStep5MainSubtitle = txtStep5MainSubtitle;
    this.txtStep5MainTitle = txtStep5MainTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing a null parent and false, which leaves the root unattached with no
   * container layout parameters.
   */
  @NonNull
  public static GettingStartedStep5LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GettingStartedStep5LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not given to the inflater; the root is added afterwards only when asked,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.getting_started_step5_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GettingStartedStep5LayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Each failed lookup breaks here and skips construction. A lookup can fail when the id belongs
    // to another layout or the view sits outside rootView's subtree.
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.txt_step1;
      TextView txtStep1 = ViewBindings.findChildViewById(rootView, id);
      if (txtStep1 == null) {
        break missingId;
      }

      id = R.id.txt_step5_main_subtitle;
      TextView txtStep5MainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep5MainSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_step5_main_title;
      TextView txtStep5MainTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep5MainTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; the child checks above run before
      // it.
      return new GettingStartedStep5LayoutBinding((LinearLayout) rootView, img, txtStep1,
          txtStep5MainSubtitle, txtStep5MainTitle);
    }
    // getResourceName converts the numeric id into its package:type/entry name so the message is
    // readable. It needs rootView's Resources to contain that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
