/*
 * Binds the left_aligned_title tree: a RelativeLayout root and one TextView, apptitle. inflate
 * builds the tree, optionally attaches it, and calls bind, which returns a holder when apptitle
 * exists and otherwise throws a NullPointerException naming that id.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class LeftAlignedTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView apptitle;

  /**
   * Only bind constructs instances, passing a found, non-null title view.
   */
  private LeftAlignedTitleBinding(@NonNull RelativeLayout rootView, @NonNull TextView apptitle) {
    this.rootView = rootView;
    this.apptitle = apptitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeftAlignedTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; when attachToParent is true the root is added here, which needs a
   * non-null parent.
   */
  @NonNull
  public static LeftAlignedTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.left_aligned_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeftAlignedTitleBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A missing apptitle is the only way to reach the error path, so the message always names
    // apptitle.
    missingId: {
      id = R.id.apptitle;
      TextView apptitle = ViewBindings.findChildViewById(rootView, id);
      if (apptitle == null) {
        break missingId;
      }

      // Requires the root view to be a RelativeLayout; another root type throws
      // ClassCastException.
      return new LeftAlignedTitleBinding((RelativeLayout) rootView, apptitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
