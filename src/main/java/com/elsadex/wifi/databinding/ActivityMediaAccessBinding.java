/*
 * Binds the activity_media_access layout to eleven typed fields under a FrameLayout root. inflate
 * creates the tree and passes its root to bind, and bind also accepts a tree inflated elsewhere.
 * bind resolves each required child by ID, one after another, and constructs the binding only when
 * all are present. Otherwise it throws, naming the first absent ID.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityMediaAccessBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming root to FrameLayout, so a different top-level
   * class throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView albumImg;

  @NonNull
  public final ImageView alertImg;

  @NonNull
  public final ImageView arrowImg;

  @NonNull
  public final RelativeLayout localPhotosBar;

  @NonNull
  public final TextView localPhotosText;

  /**
   * mediaAccessLayout and noAccess are FrameLayouts found below the root. Neither can be the root
   * itself, because lookups never match the root.
   */
  @NonNull
  public final FrameLayout mediaAccessLayout;

  @NonNull
  public final FrameLayout noAccess;

  @NonNull
  public final RelativeLayout noInternetBar;

  @NonNull
  public final TextView noInternetText;

  @NonNull
  public final RelativeLayout noInternetView;

  /**
   * Stored like the other fields; nothing here configures or loads the WebView, which is left to
   * whoever holds the binding.
   */
  @NonNull
  public final WebView webView;

  /**
   * Private, so instances only come from bind after all eleven lookups have succeeded.
   */
  private ActivityMediaAccessBinding(@NonNull FrameLayout rootView, @NonNull ImageView albumImg,
      @NonNull ImageView alertImg, @NonNull ImageView arrowImg,
      @NonNull RelativeLayout localPhotosBar, @NonNull TextView localPhotosText,
      @NonNull FrameLayout mediaAccessLayout, @NonNull FrameLayout noAccess,
      @NonNull RelativeLayout noInternetBar, @NonNull TextView noInternetText,
      @NonNull RelativeLayout noInternetView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.albumImg = albumImg;
    this.alertImg = alertImg;
    this.arrowImg = arrowImg;
    this.localPhotosBar = localPhotosBar;
    this.localPhotosText = localPhotosText;
    this.mediaAccessLayout = mediaAccessLayout;
    this.noAccess = noAccess;
    this.noInternetBar = noInternetBar;
    this.noInternetText = noInternetText;
    this.noInternetView = noInternetView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attachment is done below, so bind gets the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_media_access, parent, false);
    // attachToParent set to true with a null parent ends in a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaAccessBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the failure path can report the ID that was missing.
    int id;
    missingId: {
      // The first null result breaks out of the block. For example, if alertImg is absent,
      // albumImg has already been found, but the method still throws and reports alertImg.
      id = R.id.albumImg;
      ImageView albumImg = ViewBindings.findChildViewById(rootView, id);
      if (albumImg == null) {
        break missingId;
      }

      id = R.id.alertImg;
      ImageView alertImg = ViewBindings.findChildViewById(rootView, id);
      if (alertImg == null) {
        break missingId;
      }

      id = R.id.arrowImg;
      ImageView arrowImg = ViewBindings.findChildViewById(rootView, id);
      if (arrowImg == null) {
        break missingId;
      }

      id = R.id.local_photos_bar;
      RelativeLayout localPhotosBar = ViewBindings.findChildViewById(rootView, id);
      if (localPhotosBar == null) {
        break missingId;
      }

      id = R.id.localPhotosText;
      TextView localPhotosText = ViewBindings.findChildViewById(rootView, id);
      if (localPhotosText == null) {
        break missingId;
      }

      id = R.id.media_access_layout;
      FrameLayout mediaAccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaAccessLayout == null) {
        break missingId;
      }

      id = R.id.no_access;
      FrameLayout noAccess = ViewBindings.findChildViewById(rootView, id);
      if (noAccess == null) {
        break missingId;
      }

      id = R.id.no_internet_bar;
      RelativeLayout noInternetBar = ViewBindings.findChildViewById(rootView, id);
      if (noInternetBar == null) {
        break missingId;
      }

      id = R.id.noInternetText;
      TextView noInternetText = ViewBindings.findChildViewById(rootView, id);
      if (noInternetText == null) {
        break missingId;
      }

      id = R.id.noInternetView;
      RelativeLayout noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Only reached once every lookup has found its view.
      return new ActivityMediaAccessBinding((FrameLayout) rootView, albumImg, alertImg, arrowImg,
          localPhotosBar, localPhotosText, mediaAccessLayout, noAccess, noInternetBar, noInternetText,
          noInternetView, webView);
    }
    // Converts the numeric ID into its resource name, such as com.elsadex.wifi:id/webView, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
