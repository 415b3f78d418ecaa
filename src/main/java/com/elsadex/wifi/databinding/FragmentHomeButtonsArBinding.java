/*
 * Gives typed access to the fragment_home_buttons_ar layout: inflate builds the view tree, and
 * bind looks up thirteen required children by id, then keeps them with the LinearLayout root in
 * final fields. Four of the children are RelativeLayout containers, seven are text views and two
 * are image views. Callers reach each one through its field and show getRoot() wherever the layout
 * belongs. A single missing id makes bind throw, so every id this class looks up must stay in the
 * layout file.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class FragmentHomeButtonsArBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as RelativeLayout, like connectBtn, orderBtn and preselectBtn. The assignment in bind
   * throws ClassCastException if the layout gives one of these ids a different view type.
   */
  @NonNull
  public final RelativeLayout arBtn;

  @NonNull
  public final TextView arSubtitle;

  @NonNull
  public final TextView arTitle;

  @NonNull
  public final ImageView cartIcon;

  @NonNull
  public final RelativeLayout connectBtn;

  @NonNull
  public final TextView connectTitle;

  @NonNull
  public final TextView homeNewFeatureTag;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final RelativeLayout orderBtn;

  @NonNull
  public final TextView orderTitle;

  @NonNull
  public final RelativeLayout preselectBtn;

  @NonNull
  public final TextView preselectTitle;

  @NonNull
  public final TextView tagCountTitle;

  /**
   * Private, so a binding is made only by bind, once all thirteen lookups returned non-null views;
   * the argument order matches the field order.
   */
  private FragmentHomeButtonsArBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout arBtn, @NonNull TextView arSubtitle, @NonNull TextView arTitle,
      @NonNull ImageView cartIcon, @NonNull RelativeLayout connectBtn,
      @NonNull TextView connectTitle, @NonNull TextView homeNewFeatureTag,
      @NonNull ImageView imageView2, @NonNull RelativeLayout orderBtn,
      @NonNull TextView orderTitle, @NonNull RelativeLayout preselectBtn,
      @NonNull TextView preselectTitle, @NonNull TextView tagCountTitle) {
    this.rootView = rootView;
    this.arBtn = arBtn;
    this.arSubtitle = arSubtitle;
    this.arTitle = arTitle;
    this.cartIcon = cartIcon;
    this.connectBtn = connectBtn;
    this.connectTitle = connectTitle;
    this.homeNewFeatureTag = homeNewFeatureTag;
    this.imageView2 = imageView2;
    this.orderBtn = orderBtn;
    this.orderTitle = orderTitle;
    this.preselectBtn = preselectBtn;
    this.preselectTitle = preselectTitle;
    this.tagCountTitle = tagCountTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeButtonsArBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeButtonsArBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to inflate so the returned view is this layout's LinearLayout root rather than
    // parent. parent only contributes LayoutParams, and addView attaches the view afterwards,
    // which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_home_buttons_ar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeButtonsArBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds the id reported in the exception.
    int id;
    // Lookups go in the order of the fields, each setting id before its search. The first null
    // breaks out with that id still set, so only one missing view is reported per call. For
    // example, with both connect_title and tag_count_title gone, the message names connect_title.
    missingId: {
      id = R.id.ar_btn;
      RelativeLayout arBtn = ViewBindings.findChildViewById(rootView, id);
      if (arBtn == null) {
        break missingId;
      }

      id = R.id.ar_subtitle;
      TextView arSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (arSubtitle == null) {
        break missingId;
      }

      id = R.id.ar_title;
      TextView arTitle = ViewBindings.findChildViewById(rootView, id);
      if (arTitle == null) {
        break missingId;
      }

      id = R.id.cart_icon;
      ImageView cartIcon = ViewBindings.findChildViewById(rootView, id);
      if (cartIcon == null) {
        break missingId;
      }

      id = R.id.connect_btn;
      RelativeLayout connectBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectBtn == null) {
        break missingId;
      }

      id = R.id.connect_title;
      TextView connectTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectTitle == null) {
        break missingId;
      }

      id = R.id.home_new_feature_tag;
      TextView homeNewFeatureTag = ViewBindings.findChildViewById(rootView, id);
      if (homeNewFeatureTag == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.order_btn;
      RelativeLayout orderBtn = ViewBindings.findChildViewById(rootView, id);
      if (orderBtn == null) {
        break missingId;
      }

      id = R.id.order_title;
      TextView orderTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTitle == null) {
        break missingId;
      }

      id = R.id.preselect_btn;
      RelativeLayout preselectBtn = ViewBindings.findChildViewById(rootView, id);
      if (preselectBtn == null) {
        break missingId;
      }

      id = R.id.preselect_title;
      TextView preselectTitle = ViewBindings.findChildViewById(rootView, id);
      if (preselectTitle == null) {
        break missingId;
      }

      id = R.id.tag_count_title;
      TextView tagCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tagCountTitle == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the cast needs the root to be a LinearLayout.
      return new FragmentHomeButtonsArBinding((LinearLayout) rootView, arBtn, arSubtitle, arTitle,
          cartIcon, connectBtn, connectTitle, homeNewFeatureTag, imageView2, orderBtn, orderTitle,
          preselectBtn, preselectTitle, tagCountTitle);
    }
    // Converts the recorded id to its resource name, of the form package:id/entry, so the
    // exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
