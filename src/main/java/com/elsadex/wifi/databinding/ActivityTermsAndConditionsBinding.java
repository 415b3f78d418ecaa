/*
 * Binds the terms-and-conditions layout, a LinearLayout root holding one required WebView. Both
 * inflate overloads inflate R.layout.activity_terms_and_conditions and end in bind. bind looks the
 * WebView up by ID and either returns the binding or throws a NullPointerException naming the
 * missing ID.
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

public final class ActivityTermsAndConditionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exposed directly; the binding loads nothing into it.
   */
  @NonNull
  public final WebView termsAndConditionsWebview;

  private ActivityTermsAndConditionsBinding(@NonNull LinearLayout rootView,
      @NonNull WebView termsAndConditionsWebview) {
    this.rootView = rootView;
    this.termsAndConditionsWebview = termsAndConditionsWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; whether to attach is decided
    // separately by attachToParent.
    View root = inflater.inflate(R.layout.activity_terms_and_conditions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsAndConditionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // With one lookup, reaching the code after this block always means the WebView was not found.
    missingId: {
      id = R.id.terms_and_conditions_webview;
      WebView termsAndConditionsWebview = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsWebview == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ActivityTermsAndConditionsBinding((LinearLayout) rootView,
          termsAndConditionsWebview);
    }
    // The ID is turned into its resource name so the message shows a readable name instead of a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
