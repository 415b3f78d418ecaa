/*
 * Wraps the getting_started_step4_layout view tree, exposing its root LinearLayout, one image view
 * and three text views as final fields. Both inflate overloads produce the tree and hand it to
 * bind. bind looks up each child by id in a fixed order and either builds the holder or throws,
 * naming the first id it could not find.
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

public final class GettingStartedStep4LayoutBinding implements ViewBinding {
  /**
   * getRoot returns this view; bind casts the passed view to LinearLayout, so a layout with
   * another root type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView txtStep1;

  @NonNull
  public final TextView txtStep2MainSubtitle;

  @NonNull
  public final TextView txtStep4MainTitle;

  /**
   * Private so that instances come only from bind, which passes non-null views only.
   */
  private GettingStartedStep4LayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView img,
      @NonNull TextView txtStep1, @NonNull TextView txtStep2MainSubtitle,
      @NonNull TextView txtStep4MainTitle) {
    this.rootView = rootView;
    this.img = img;
    this.txtStep1 = txtStep1;
    this.txtStep2MainSubtitle = txtStep2MainSubtitle;
    this.txtStep4MainTitle = txtStep4MainTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root gets no layout parameters from a container and stays unattached.
   */
  @NonNull
  public static GettingStartedStep4LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GettingStartedStep4LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached. A non-null parent still lets the inflater derive layout
    // parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.getting_started_step4_layout, parent, false);
    // A null parent combined with attachToParent true fails at addView with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GettingStartedStep4LayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A break leaves this block without reaching the return, with id still holding the lookup that
    // failed.
    missingId: {
      // For example, if txt_step1 is absent, id equals R.id.txt_step1 at the break, and the
      // exception names that resource in package:id/txt_step1 form.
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

      id = R.id.txt_step2_main_subtitle;
      TextView txtStep2MainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep2MainSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_step4_main_title;
      TextView txtStep4MainTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStep4MainTitle == null) {
        break missingId;
      }

      return new GettingStartedStep4LayoutBinding((LinearLayout) rootView, img, txtStep1,
          txtStep2MainSubtitle, txtStep4MainTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
