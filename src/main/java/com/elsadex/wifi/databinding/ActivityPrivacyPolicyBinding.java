/*
 * Binds the privacy policy layout, whose LinearLayout root holds one required WebView. Both
 * inflate overloads inflate R.layout.activity_privacy_policy and end in bind. bind looks the
 * WebView up by ID and either returns the binding or throws a NullPointerException naming that ID.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exposed directly; the binding loads nothing into it, so any content comes from the caller.
   */
  @NonNull
  public final WebView privacyPolicyWebview;

  private ActivityPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull WebView privacyPolicyWebview) {
    this.rootView = rootView;
    this.privacyPolicyWebview = privacyPolicyWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both overloads end here, so an incomplete layout fails right after inflating rather than on
    // first use of the field.
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // With a single lookup the block either returns or breaks with id set to the WebView's ID.
    missingId: {
      id = R.id.privacy_policy_webview;
      WebView privacyPolicyWebview = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyWebview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityPrivacyPolicyBinding((LinearLayout) rootView, privacyPolicyWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
