/*
 * Binds activity_beta_features, a ConstraintLayout root with one required TextView, to typed
 * fields. The inflate overloads inflate the layout and call bind. bind returns a binding when the
 * TextView is present and otherwise throws naming its id.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityBetaFeaturesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView betaFeatureScanOrderAvailability;

  private ActivityBetaFeaturesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView betaFeatureScanOrderAvailability) {
    this.rootView = rootView;
    this.betaFeatureScanOrderAvailability = betaFeatureScanOrderAvailability;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBetaFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBetaFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed here, parent only lends layout params; the attach below needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_beta_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBetaFeaturesBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.beta_feature_scan_order_availability;
      TextView betaFeatureScanOrderAvailability = ViewBindings.findChildViewById(rootView, id);
      if (betaFeatureScanOrderAvailability == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityBetaFeaturesBinding((ConstraintLayout) rootView,
          betaFeatureScanOrderAvailability);
    }
    // Only one id is checked, so a failure here always names beta_feature_scan_order_availability.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
