/*
 * Binds activity_image_grid, a LinearLayout root, to four required children: a TextView, a
 * GridView, a FrameLayout and a Button. The inflate overloads build the tree and call bind. bind
 * checks the four ids in order and returns a binding only when all resolve. The first absent id is
 * named in a NullPointerException.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityImageGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imageGridConnectToWifiText;

  @NonNull
  public final GridView imagegridview;

  @NonNull
  public final FrameLayout noAccess;

  @NonNull
  public final Button transferBtn;

  /**
   * Private; bind is the only caller, so each field is a view found in the tree.
   */
  private ActivityImageGridBinding(@NonNull LinearLayout rootView,
      @NonNull TextView imageGridConnectToWifiText, @NonNull GridView imagegridview,
      @NonNull FrameLayout noAccess, @NonNull Button transferBtn) {
    this.rootView = rootView;
    this.imageGridConnectToWifiText = imageGridConnectToWifiText;
    this.imagegridview = imagegridview;
    this.noAccess = noAccess;
    this.transferBtn = transferBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false means parent only supplies layout params; the addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageGridBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups go text, grid, no_access, then transfer_btn; if the grid and the button are both
    // absent, the error names imagegridview and the button is never looked up.
    missingId: {
      id = R.id.image_grid_connect_to_wifi_text;
      TextView imageGridConnectToWifiText = ViewBindings.findChildViewById(rootView, id);
      if (imageGridConnectToWifiText == null) {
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

      id = R.id.transfer_btn;
      Button transferBtn = ViewBindings.findChildViewById(rootView, id);
      if (transferBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityImageGridBinding((LinearLayout) rootView, imageGridConnectToWifiText,
          imagegridview, noAccess, transferBtn);
    }
    // The id from the step that broke out becomes its resource name, so the exception names
    // exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
