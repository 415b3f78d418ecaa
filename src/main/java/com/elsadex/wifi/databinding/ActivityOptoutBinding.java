/*
 * Binds the opt-out layout's title, message, description text and tracking switch to typed fields.
 * The inflate overloads build the tree from R.layout.activity_optout and pass the root to bind.
 * bind finds the four children by ID in declaration order and fails on the first one it cannot
 * find. Callers get either a binding with every field set or a NullPointerException naming the
 * missing view.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityOptoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optOutMsg;

  @NonNull
  public final TextView titleOptOut;

  /**
   * Typed as AppCompat's SwitchCompat, so the view with this ID must be that class or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SwitchCompat trackingSwitch;

  @NonNull
  public final TextView tvAnalyticsDesc;

  private ActivityOptoutBinding(@NonNull LinearLayout rootView, @NonNull TextView optOutMsg,
      @NonNull TextView titleOptOut, @NonNull SwitchCompat trackingSwitch,
      @NonNull TextView tvAnalyticsDesc) {
    this.rootView = rootView;
    this.optOutMsg = optOutMsg;
    this.titleOptOut = titleOptOut;
    this.trackingSwitch = trackingSwitch;
    this.tvAnalyticsDesc = tvAnalyticsDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOptoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOptoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_optout, parent, false);
    if (attachToParent) {
      // Added here rather than by the inflater, after the layout parameters have already been
      // taken from the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOptoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each lookup sets id before searching, so after a break id identifies exactly the child that
    // came back null.
    missingId: {
      id = R.id.opt_out_msg;
      TextView optOutMsg = ViewBindings.findChildViewById(rootView, id);
      if (optOutMsg == null) {
        break missingId;
      }

      id = R.id.title_opt_out;
      TextView titleOptOut = ViewBindings.findChildViewById(rootView, id);
      if (titleOptOut == null) {
        break missingId;
      }

      id = R.id.tracking_switch;
      SwitchCompat trackingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trackingSwitch == null) {
        break missingId;
      }

      id = R.id.tv_analytics_desc;
      TextView tvAnalyticsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalyticsDesc == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityOptoutBinding((LinearLayout) rootView, optOutMsg, titleOptOut,
          trackingSwitch, tvAnalyticsDesc);
    }
    // The resource name is only looked up on this failure path, so a successful bind does no
    // string work.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
