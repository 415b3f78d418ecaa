/*
 * Binds the pairing-code screen: a connect button, an underline image, two text views, a custom
 * access-code editor and a keyboard view. The inflate overloads inflate
 * R.layout.activity_pairing_code and pass the root to bind. bind checks six children by ID in the
 * order listed and builds the binding only when all are present. A missing child stops the search
 * at that point and is reported by resource name in a NullPointerException, so later children are
 * not looked up.
 */
package com.elsadex.wifi.databinding;

import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.components.ui.EditAccessCode;
import com.elsadex.wifi.R;

public final class ActivityPairingCodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acConnectBtn;

  @NonNull
  public final ImageView accessCodeLine;

  @NonNull
  public final TextView backdoorView;

  /**
   * Typed as the project's EditAccessCode, so the layout element with this ID must be that class
   * or the assignment in bind throws.
   */
  @NonNull
  public final EditAccessCode editxt;

  /**
   * The platform KeyboardView class; the layout must declare this exact type for the typed lookup
   * to succeed.
   */
  @NonNull
  public final KeyboardView keyboardView;

  @NonNull
  public final TextView needHelp;

  /**
   * Only bind calls this, after every argument has been found non-null.
   */
  private ActivityPairingCodeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button acConnectBtn, @NonNull ImageView accessCodeLine,
      @NonNull TextView backdoorView, @NonNull EditAccessCode editxt,
      @NonNull KeyboardView keyboardView, @NonNull TextView needHelp) {
    this.rootView = rootView;
    this.acConnectBtn = acConnectBtn;
    this.accessCodeLine = accessCodeLine;
    this.backdoorView = backdoorView;
    this.editxt = editxt;
    this.keyboardView = keyboardView;
    this.needHelp = needHelp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairingCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairingCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves the choice of attaching to the attachToParent flag below.
    View root = inflater.inflate(R.layout.activity_pairing_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairingCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // On a break, control skips the return and falls through to the error, with id still pointing
    // at the last ID tried.
    missingId: {
      id = R.id.ac_connect_btn;
      Button acConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (acConnectBtn == null) {
        break missingId;
      }

      id = R.id.accessCodeLine;
      ImageView accessCodeLine = ViewBindings.findChildViewById(rootView, id);
      if (accessCodeLine == null) {
        break missingId;
      }

      id = R.id.backdoorView;
      TextView backdoorView = ViewBindings.findChildViewById(rootView, id);
      if (backdoorView == null) {
        break missingId;
      }

      id = R.id.editxt;
      EditAccessCode editxt = ViewBindings.findChildViewById(rootView, id);
      if (editxt == null) {
        break missingId;
      }

      id = R.id.keyboardView;
      KeyboardView keyboardView = ViewBindings.findChildViewById(rootView, id);
      if (keyboardView == null) {
        break missingId;
      }

      id = R.id.needHelp;
      TextView needHelp = ViewBindings.findChildViewById(rootView, id);
      if (needHelp == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a RelativeLayout.
      return new ActivityPairingCodeBinding((RelativeLayout) rootView, acConnectBtn, accessCodeLine,
          backdoorView, editxt, keyboardView, needHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so a caller catching some other exception
    // type will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
