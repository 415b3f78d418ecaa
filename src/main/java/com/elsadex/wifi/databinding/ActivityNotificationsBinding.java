/*
 * Binds the notifications layout's views to typed fields so callers can reach them without their
 * own lookups. Either inflate overload builds the view tree from R.layout.activity_notifications
 * and hands its root to bind. bind looks up each required child by ID in a fixed order and
 * constructs the binding only when all five are found. The first missing child stops the lookups
 * and turns into an exception naming that ID, so a binding never holds a null field.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

/**
 * Holds references only: the root and the children that bind found once, all final and never
 * reassigned.
 */
public final class ActivityNotificationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView txtNotificationDescription;

  @NonNull
  public final TextView txtNotificationMessage;

  @NonNull
  public final TextView txtNotificationTitle;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityNotificationsBinding(@NonNull ConstraintLayout rootView, @NonNull Button button2,
      @NonNull ImageView imageView4, @NonNull TextView txtNotificationDescription,
      @NonNull TextView txtNotificationMessage, @NonNull TextView txtNotificationTitle) {
    this.rootView = rootView;
    this.button2 = button2;
    this.imageView4 = imageView4;
    this.txtNotificationDescription = txtNotificationDescription;
    this.txtNotificationMessage = txtNotificationMessage;
    this.txtNotificationTitle = txtNotificationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters and the
    // attach step below decides the rest.
    View root = inflater.inflate(R.layout.activity_notifications, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Labelled block: a break jumps past the return to the error path, with id still set to the
    // view that was not found.
    missingId: {
      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.txtNotificationDescription;
      TextView txtNotificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationDescription == null) {
        break missingId;
      }

      id = R.id.txtNotificationMessage;
      TextView txtNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationMessage == null) {
        break missingId;
      }

      id = R.id.txtNotificationTitle;
      TextView txtNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ActivityNotificationsBinding((ConstraintLayout) rootView, button2, imageView4,
          txtNotificationDescription, txtNotificationMessage, txtNotificationTitle);
    }
    // Turns the numeric ID into its resource name, so the message shows a readable name instead of
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
