/*
 * Holds the views of getting_started_step6_layout: a LinearLayout root, the imgKiosk image view
 * and three text views. inflate creates the tree without attaching it, optionally adds it to the
 * parent, then calls bind. bind resolves the four ids one after another. It returns a holder once
 * all are found, and otherwise throws a NullPointerException naming the missing id.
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

public final class GettingStartedStep6LayoutBinding implements ViewBinding {
  /**
   * The root is stored separately from the child fields and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgKiosk;

  @NonNull
  public final TextView txtStep1;

  @NonNull
  public final TextView txtStep6MainSubtitle;

  @NonNull
  public final TextView txtStep6MainTitle;

  /**
   * Reached only from bind, after all four lookups have succeeded.
   */
  private GettingStartedStep6LayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgKiosk, @NonNull TextView txtStep1,
      @NonNull TextView txtStep6MainSubtitle, @NonNull TextView txtStep6MainTitle) {
    this.rootView = rootView;
    this.imgKiosk = imgKiosk;
    this.txtStep1 = txtStep1;
    this.txtStep6MainSubtitle = txtStep6MainSubtitle;
    this.txtStep6MainTitle = txtStep6MainTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GettingStartedStep6LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GettingStartedStep6LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached so that attaching stays under this method's control.
    View root = inflater.inflate(R.layout.getting_started_step6_layout, parent, false);
    // With attachToParent true the caller must supply a parent; null here throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GettingStartedStep6LayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The labeled block lets any single failed lookup jump to the error path without nested
    // conditions.
    missingId: {
      // img_kiosk is checked first, so if both it and txt_step1 are missing, only img_kiosk is
      // reported.
      id = R.id.img_kiosk;
      ImageView imgKiosk = ViewBindings.findChildViewById(rootView, id);
      if (imgKiosk == null) {
        break missingId;
      }

      id = R.id.txt_step1;
      TextView txtStep1 = ViewBindings.findChildViewById(rootView, id);
      if (txtStep1 == null) {
        break missingId;
      }

      id = R.id.txt_step6_main_subtitle;
      TextView txtStep6MainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep6MainSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_step6_main_title;
      TextView txtStep6MainTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep6MainTitle == null) {
        break missingId;
      }

      // A non-LinearLayout root passes the child checks but throws ClassCastException at this
      // cast.
      return new GettingStartedStep6LayoutBinding((LinearLayout) rootView, imgKiosk, txtStep1,
          txtStep6MainSubtitle, txtStep6MainTitle);
    }
    // The error path runs only after a break, so id is always one of the four ids assigned above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
