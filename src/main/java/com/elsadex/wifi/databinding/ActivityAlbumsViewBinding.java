/*
 * Binds activity_albums_view, a RelativeLayout root, to five typed child views: two TextViews, a
 * Button, a ListView and a FrameLayout. The inflate overloads create the tree and hand it to bind.
 * bind checks the five ids one by one and builds the binding only if every one resolves. Otherwise
 * it reports the first absent id in a NullPointerException.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityAlbumsViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView albumsViewConnectToWifiText;

  @NonNull
  public final Button doneBtn;

  @NonNull
  public final ListView galleryList;

  @NonNull
  public final FrameLayout noAccess;

  @NonNull
  public final TextView noImagesTextview;

  /**
   * Private; bind is the only caller, so every field it sets is a view that was found.
   */
  private ActivityAlbumsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView albumsViewConnectToWifiText, @NonNull Button doneBtn,
      @NonNull ListView galleryList, @NonNull FrameLayout noAccess,
      @NonNull TextView noImagesTextview) {
    this.rootView = rootView;
    this.albumsViewConnectToWifiText = albumsViewConnectToWifiText;
    this.doneBtn = doneBtn;
    this.galleryList = galleryList;
    this.noAccess = noAccess;
    this.noImagesTextview = noImagesTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlbumsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout params; the optional
    // addView below requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_albums_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlbumsViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in the order the fields are declared; for example, if both galleryList and
    // no_images_textview are absent, the error names galleryList and the later ids are not
    // checked.
    missingId: {
      id = R.id.albums_view_connect_to_wifi_text;
      TextView albumsViewConnectToWifiText = ViewBindings.findChildViewById(rootView, id);
      if (albumsViewConnectToWifiText == null) {
        break missingId;
      }

      id = R.id.doneBtn;
      Button doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.galleryList;
      ListView galleryList = ViewBindings.findChildViewById(rootView, id);
      if (galleryList == null) {
        break missingId;
      }

      id = R.id.no_access;
      FrameLayout noAccess = ViewBindings.findChildViewById(rootView, id);
      if (noAccess == null) {
        break missingId;
      }

      id = R.id.no_images_textview;
      TextView noImagesTextview = ViewBindings.findChildViewById(rootView, id);
      if (noImagesTextview == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new ActivityAlbumsViewBinding((RelativeLayout) rootView, albumsViewConnectToWifiText,
          doneBtn, galleryList, noAccess, noImagesTextview);
    }
    // The id left from the failed lookup is resolved to its resource name, so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
