/*
 * Binds the tag-images layout: a FrameLayout root over an image grid, several buttons, two
 * separators, a button tray, a help overlay, empty-state and no-access views, and a text view. The
 * inflate overloads build the tree from R.layout.activity_tag_images and pass the root to bind.
 * bind runs fifteen lookups one after another and constructs the binding only if every one returns
 * a view. On the first null it stops, leaves id pointing at that child, and throws a
 * NullPointerException carrying the resource name, so lookups later in the order never run.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityTagImagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button AddPhotosButton;

  @NonNull
  public final Button ClearButton;

  @NonNull
  public final Button RemoveButton;

  /**
   * Typed as plain View, so any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View bottomLineSeparator;

  @NonNull
  public final RelativeLayout buttonTray;

  @NonNull
  public final FrameLayout helpOverlayPreTag;

  /**
   * Exposed as a GridView; the binding sets no adapter, so filling the grid is left to the caller.
   */
  @NonNull
  public final GridView imagegridview;

  @NonNull
  public final FrameLayout noAccess;

  @NonNull
  public final FrameLayout noAccess1;

  @NonNull
  public final LinearLayout noimagesview;

  @NonNull
  public final TextView recomendWifiTxt;

  @NonNull
  public final Button tagAddPhotosBtn;

  @NonNull
  public final LinearLayout tagLayout;

  @NonNull
  public final View topLineSeparator;

  @NonNull
  public final Button transferBtn;

  /**
   * Parameter order matches the field order and the lookup order in bind, so a new view needs a
   * field, a parameter here and a lookup there.
   */
  private ActivityTagImagesBinding(@NonNull FrameLayout rootView, @NonNull Button AddPhotosButton,
      @NonNull Button ClearButton, @NonNull Button RemoveButton, @NonNull View bottomLineSeparator,
      @NonNull RelativeLayout buttonTray, @NonNull FrameLayout helpOverlayPreTag,
      @NonNull GridView imagegridview, @NonNull FrameLayout noAccess,
      @NonNull FrameLayout noAccess1, @NonNull LinearLayout noimagesview,
      @NonNull TextView recomendWifiTxt, @NonNull Button tagAddPhotosBtn,
      @NonNull LinearLayout tagLayout, @NonNull View topLineSeparator,
      @NonNull Button transferBtn) {
    this.rootView = rootView;
    this.AddPhotosButton = AddPhotosButton;
    this.ClearButton = ClearButton;
    this.RemoveButton = RemoveButton;
    this.bottomLineSeparator = bottomLineSeparator;
    this.buttonTray = buttonTray;
    this.helpOverlayPreTag = helpOverlayPreTag;
    this.imagegridview = imagegridview;
    this.noAccess = noAccess;
    this.noAccess1 = noAccess1;
    this.noimagesview = noimagesview;
    this.recomendWifiTxt = recomendWifiTxt;
    this.tagAddPhotosBtn = tagAddPhotosBtn;
    this.tagLayout = tagLayout;
    this.topLineSeparator = topLineSeparator;
    this.transferBtn = transferBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTagImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the FrameLayout root is not attached and takes no layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTagImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies only layout parameters here; attaching is handled by the next
    // step.
    View root = inflater.inflate(R.layout.activity_tag_images, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTagImagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run in field order, and a break exits with id holding the ID of the child that came
    // back null. For example, if the layout had every view except transfer_btn, the fourteen
    // earlier lookups succeed, the last sets id to R.id.transfer_btn, finds null and breaks, and
    // the message names that ID.
    missingId: {
      id = R.id.AddPhotosButton;
      Button AddPhotosButton = ViewBindings.findChildViewById(rootView, id);
      if (AddPhotosButton == null) {
        break missingId;
      }

      id = R.id.ClearButton;
      Button ClearButton = ViewBindings.findChildViewById(rootView, id);
      if (ClearButton == null) {
        break missingId;
      }

      id = R.id.RemoveButton;
      Button RemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (RemoveButton == null) {
        break missingId;
      }

      id = R.id.bottom_line_separator;
      // Found as a plain View, so only the view's presence is checked, not its type.
      View bottomLineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomLineSeparator == null) {
        break missingId;
      }

      id = R.id.button_tray;
      RelativeLayout buttonTray = ViewBindings.findChildViewById(rootView, id);
      if (buttonTray == null) {
        break missingId;
      }

      id = R.id.helpOverlayPreTag;
      FrameLayout helpOverlayPreTag = ViewBindings.findChildViewById(rootView, id);
      if (helpOverlayPreTag == null) {
        break missingId;
      }

      id = R.id.imagegridview;
      GridView imagegridview = ViewBindings.findChildViewById(rootView, id);
      if (imagegridview == null) {
        break missingId;
      }

      id = R.id.no_access;
      FrameLayout noAccess = ViewBindings.findChildViewById(rootView, id);
      if (noAccess == null) {
        break missingId;
      }

      id = R.id.no_access;
      FrameLayout noAccess1 = ViewBindings.findChildViewById(rootView, id);
      if (noAccess1 == null) {
        break missingId;
      }

      id = R.id.noimagesview;
      LinearLayout noimagesview = ViewBindings.findChildViewById(rootView, id);
      if (noimagesview == null) {
        break missingId;
      }

      id = R.id.recomend_wifi_txt;
      TextView recomendWifiTxt = ViewBindings.findChildViewById(rootView, id);
      if (recomendWifiTxt == null) {
        break missingId;
      }

      id = R.id.tag_add_photos_btn;
      Button tagAddPhotosBtn = ViewBindings.findChildViewById(rootView, id);
      if (tagAddPhotosBtn == null) {
        break missingId;
      }

      id = R.id.tag_layout;
      LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = R.id.top_line_separator;
      View topLineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topLineSeparator == null) {
        break missingId;
      }

      id = R.id.transfer_btn;
      Button transferBtn = ViewBindings.findChildViewById(rootView, id);
      if (transferBtn == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException for any other root type.
      return new ActivityTagImagesBinding((FrameLayout) rootView, AddPhotosButton, ClearButton,
          RemoveButton, bottomLineSeparator, buttonTray, helpOverlayPreTag, imagegridview, noAccess,
          noAccess1, noimagesview, recomendWifiTxt, tagAddPhotosBtn, tagLayout, topLineSeparator,
          transferBtn);
    }
    // Converts the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
