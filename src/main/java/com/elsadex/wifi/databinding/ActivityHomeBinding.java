/*
 * Binds activity_home, a FrameLayout root, to nine required child views. These are a help
 * TextView, two FrameLayout fragment containers, a ViewPager, a HomeBackgroundImageView, a
 * LinearLayout, a no-access FrameLayout, a TabLayout and a RelativeLayout. The inflate overloads
 * create the tree and pass it to bind. bind resolves the ids in declaration order and constructs
 * the binding only when every view is present; otherwise it throws naming the first absent id.
 * ActivityHomeArBinding binds the same nine ids from a ConstraintLayout-rooted layout.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elsadex.components.ui.HomeBackgroundImageView;
import com.elsadex.wifi.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView helpOverlay;

  /**
   * Required here as well, so activity_home must contain an element with id
   * home_buttons_ar_fragment or bind fails.
   */
  @NonNull
  public final FrameLayout homeButtonsArFragment;

  @NonNull
  public final FrameLayout homeButtonsFragment;

  @NonNull
  public final ViewPager homePaging;

  /**
   * Typed as the custom background view class; a plain ImageView under this id would fail with
   * ClassCastException in bind.
   */
  @NonNull
  public final HomeBackgroundImageView imageView;

  @NonNull
  public final LinearLayout layoutHome;

  @NonNull
  public final FrameLayout noAccess;

  @NonNull
  public final TabLayout tabSelector;

  /**
   * A RelativeLayout, not a pager; the ViewPager is homePaging.
   */
  @NonNull
  public final RelativeLayout viewPager;

  /**
   * Private; instances exist only through bind, after all nine lookups succeed.
   */
  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView helpOverlay,
      @NonNull FrameLayout homeButtonsArFragment, @NonNull FrameLayout homeButtonsFragment,
      @NonNull ViewPager homePaging, @NonNull HomeBackgroundImageView imageView,
      @NonNull LinearLayout layoutHome, @NonNull FrameLayout noAccess,
      @NonNull TabLayout tabSelector, @NonNull RelativeLayout viewPager) {
    this.rootView = rootView;
    this.helpOverlay = helpOverlay;
    this.homeButtonsArFragment = homeButtonsArFragment;
    this.homeButtonsFragment = homeButtonsFragment;
    this.homePaging = homePaging;
    this.imageView = imageView;
    this.layoutHome = layoutHome;
    this.noAccess = noAccess;
    this.tabSelector = tabSelector;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching, so parent only lends layout params; attaching is
    // done below, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Nine lookups in a fixed order; for example, a layout missing only imageView passes the first
    // four checks and fails on the fifth, naming imageView.
    missingId: {
      id = R.id.helpOverlay;
      TextView helpOverlay = ViewBindings.findChildViewById(rootView, id);
      if (helpOverlay == null) {
        break missingId;
      }

      id = R.id.home_buttons_ar_fragment;
      FrameLayout homeButtonsArFragment = ViewBindings.findChildViewById(rootView, id);
      if (homeButtonsArFragment == null) {
        break missingId;
      }

      id = R.id.home_buttons_fragment;
      FrameLayout homeButtonsFragment = ViewBindings.findChildViewById(rootView, id);
      if (homeButtonsFragment == null) {
        break missingId;
      }

      id = R.id.home_paging;
      ViewPager homePaging = ViewBindings.findChildViewById(rootView, id);
      if (homePaging == null) {
        break missingId;
      }

      id = R.id.imageView;
      HomeBackgroundImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layout_home;
      LinearLayout layoutHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutHome == null) {
        break missingId;
      }

      id = R.id.no_access;
      FrameLayout noAccess = ViewBindings.findChildViewById(rootView, id);
      if (noAccess == null) {
        break missingId;
      }

      id = R.id.tab_selector;
      TabLayout tabSelector = ViewBindings.findChildViewById(rootView, id);
      if (tabSelector == null) {
        break missingId;
      }

      id = R.id.view_pager;
      RelativeLayout viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a ConstraintLayout root throws ClassCastException here
      // even though all nine children were found.
      return new ActivityHomeBinding((FrameLayout) rootView, helpOverlay, homeButtonsArFragment,
          homeButtonsFragment, homePaging, imageView, layoutHome, noAccess, tabSelector, viewPager);
    }
    // id still holds the lookup that failed, and getResourceName gives its package-qualified name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
