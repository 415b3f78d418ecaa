/*
 * Binds activity_activate_beta_feature to typed fields: a LinearLayout root with two TextViews and
 * a SwitchCompat. Both inflate overloads funnel into bind. bind looks up the three ids in a fixed
 * order and builds the binding only when all are found. The first absent id ends the search and is
 * named in a NullPointerException.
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

public final class ActivityActivateBetaFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView betaFeatureDescription;

  @NonNull
  public final TextView betaFeatureStatus;

  @NonNull
  public final SwitchCompat betaFeatureStatusToggle;

  /**
   * Private, so instances come only from bind, which has already checked that each view is
   * present.
   */
  private ActivityActivateBetaFeatureBinding(@NonNull LinearLayout rootView,
      @NonNull TextView betaFeatureDescription, @NonNull TextView betaFeatureStatus,
      @NonNull SwitchCompat betaFeatureStatusToggle) {
    this.rootView = rootView;
    this.betaFeatureDescription = betaFeatureDescription;
    this.betaFeatureStatus = betaFeatureStatus;
    this.betaFeatureStatusToggle = betaFeatureStatusToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivateBetaFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivateBetaFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only lends layout params; attaching is done
    // separately below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_activate_beta_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivateBetaFeatureBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // The lookup order is description, status, then toggle; if both status and toggle are absent,
    // only status is reported, because the search stops at the first gap.
    missingId: {
      id = R.id.beta_feature_description;
      TextView betaFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (betaFeatureDescription == null) {
        break missingId;
      }

      id = R.id.beta_feature_status;
      TextView betaFeatureStatus = ViewBindings.findChildViewById(rootView, id);
      if (betaFeatureStatus == null) {
        break missingId;
      }

      id = R.id.beta_feature_status_toggle;
      SwitchCompat betaFeatureStatusToggle = ViewBindings.findChildViewById(rootView, id);
      if (betaFeatureStatusToggle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityActivateBetaFeatureBinding((LinearLayout) rootView,
          betaFeatureDescription, betaFeatureStatus, betaFeatureStatusToggle);
    }
    // getResourceName turns the failed id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
