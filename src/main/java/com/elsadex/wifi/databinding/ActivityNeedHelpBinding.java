/*
 * Binds the activity_need_help layout, whose root is a ScrollView, to 32 typed fields arranged as
 * six numbered steps. Each step has a RelativeLayout container plus a header, body, circle image
 * and picture; step 2 has three pictures instead of one. inflate builds the tree and passes its
 * root to bind, which looks up all 32 IDs in step order and constructs the binding only when each
 * is found. The first missing ID ends with an exception naming it, and the final fields cannot be
 * swapped after construction.
 */
package com.elsadex.wifi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elsadex.wifi.R;

public final class ActivityNeedHelpBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts the root to ScrollView, so any other
   * top-level class throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each step's header, body, circle and image are looked up from the root, not from this
   * container. So the binding only requires them to lie somewhere below the ScrollView, not inside
   * this step.
   */
  @NonNull
  public final RelativeLayout step1;

  @NonNull
  public final TextView step1Body;

  @NonNull
  public final ImageView step1Circle;

  @NonNull
  public final TextView step1Header;

  @NonNull
  public final ImageView step1Image;

  @NonNull
  public final RelativeLayout step2;

  @NonNull
  public final TextView step2Body;

  @NonNull
  public final ImageView step2Circle;

  @NonNull
  public final TextView step2Header;

  /**
   * Step 2 is the only step with three images. Adding or removing one means changing the field,
   * the constructor parameter, the lookup and the constructor call together.
   */
  @NonNull
  public final ImageView step2Image1;

  @NonNull
  public final ImageView step2Image2;

  @NonNull
  public final ImageView step2Image3;

  @NonNull
  public final RelativeLayout step3;

  @NonNull
  public final TextView step3Body;

  @NonNull
  public final ImageView step3Circle;

  @NonNull
  public final TextView step3Header;

  @NonNull
  public final ImageView step3Image;

  @NonNull
  public final RelativeLayout step4;

  @NonNull
  public final TextView step4Body;

  @NonNull
  public final ImageView step4Circle;

  @NonNull
  public final TextView step4Header;

  @NonNull
  public final ImageView step4Image;

  @NonNull
  public final RelativeLayout step5;

  @NonNull
  public final TextView step5Body;

  @NonNull
  public final ImageView step5Circle;

  @NonNull
  public final TextView step5Header;

  @NonNull
  public final ImageView step5Image;

  @NonNull
  public final RelativeLayout step6;

  @NonNull
  public final TextView step6Body;

  @NonNull
  public final ImageView step6Circle;

  @NonNull
  public final TextView step6Header;

  @NonNull
  public final ImageView step6Image;

  /**
   * Private, so instances only come from bind. The 33 parameters follow the field and lookup
   * order, and bind passes them by position. Because many share a type, for example the twelve
   * step text views, reordering here without reordering bind would silently bind the wrong views.
   */
  private ActivityNeedHelpBinding(@NonNull ScrollView rootView, @NonNull RelativeLayout step1,
      @NonNull TextView step1Body, @NonNull ImageView step1Circle, @NonNull TextView step1Header,
      @NonNull ImageView step1Image, @NonNull RelativeLayout step2, @NonNull TextView step2Body,
      @NonNull ImageView step2Circle, @NonNull TextView step2Header, @NonNull ImageView step2Image1,
      @NonNull ImageView step2Image2, @NonNull ImageView step2Image3,
      @NonNull RelativeLayout step3, @NonNull TextView step3Body, @NonNull ImageView step3Circle,
      @NonNull TextView step3Header, @NonNull ImageView step3Image, @NonNull RelativeLayout step4,
      @NonNull TextView step4Body, @NonNull ImageView step4Circle, @NonNull TextView step4Header,
      @NonNull ImageView step4Image, @NonNull RelativeLayout step5, @NonNull TextView step5Body,
      @NonNull ImageView step5Circle, @NonNull TextView step5Header, @NonNull ImageView step5Image,
      @NonNull RelativeLayout step6, @NonNull TextView step6Body, @NonNull ImageView step6Circle,
      @NonNull TextView step6Header, @NonNull ImageView step6Image) {
    this.rootView = rootView;
    this.step1 = step1;
    this.step1Body = step1Body;
    this.step1Circle = step1Circle;
    this.step1Header = step1Header;
    this.step1Image = step1Image;
    this.step2 = step2;
    this.step2Body = step2Body;
    this.step2Circle = step2Circle;
    this.step2Header = step2Header;
    this.step2Image1 = step2Image1;
    this.step2Image2 = step2Image2;
    this.step2Image3 = step2Image3;
    this.step3 = step3;
    this.step3Body = step3Body;
    this.step3Circle = step3Circle;
    this.step3Header = step3Header;
    this.step3Image = step3Image;
    this.step4 = step4;
    this.step4Body = step4Body;
    this.step4Circle = step4Circle;
    this.step4Header = step4Header;
    this.step4Image = step4Image;
    this.step5 = step5;
    this.step5Body = step5Body;
    this.step5Circle = step5Circle;
    this.step5Header = step5Header;
    this.step5Image = step5Image;
    this.step6 = step6;
    this.step6Body = step6Body;
    this.step6Circle = step6Circle;
    this.step6Header = step6Header;
    this.step6Image = step6Image;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView that was passed to bind, the same instance on every call.
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): without a parent, the inflater has nothing to resolve
   * the root's layout parameters against, and the view stays detached.
   */
  @NonNull
  public static ActivityNeedHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNeedHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. Doing it by hand keeps the value handed to bind
    // the ScrollView itself, since an attaching inflate would return the parent instead.
    View root = inflater.inflate(R.layout.activity_need_help, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNeedHelpBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so on failure it still holds the ID that was not found.
    int id;
    // Labeled block with one exit per lookup: any null result jumps past the final return to the
    // error path after the block.
    missingId: {
      // Lookups go step by step: container, body, circle, header, then image. The search covers
      // every descendant of the root but never the root itself.
      id = R.id.step1;
      RelativeLayout step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step1_body;
      TextView step1Body = ViewBindings.findChildViewById(rootView, id);
      if (step1Body == null) {
        break missingId;
      }

      id = R.id.step1_circle;
      ImageView step1Circle = ViewBindings.findChildViewById(rootView, id);
      if (step1Circle == null) {
        break missingId;
      }

      id = R.id.step1_header;
      TextView step1Header = ViewBindings.findChildViewById(rootView, id);
      if (step1Header == null) {
        break missingId;
      }

      id = R.id.step1_image;
      ImageView step1Image = ViewBindings.findChildViewById(rootView, id);
      if (step1Image == null) {
        break missingId;
      }

      id = R.id.step2;
      RelativeLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step2_body;
      TextView step2Body = ViewBindings.findChildViewById(rootView, id);
      if (step2Body == null) {
        break missingId;
      }

      id = R.id.step2_circle;
      ImageView step2Circle = ViewBindings.findChildViewById(rootView, id);
      if (step2Circle == null) {
        break missingId;
      }

      id = R.id.step2_header;
      TextView step2Header = ViewBindings.findChildViewById(rootView, id);
      if (step2Header == null) {
        break missingId;
      }

      // The resource IDs put an underscore before the digit (step2_image_1) while the field names
      // do not. The ID must match the layout exactly, or the lookup returns null.
      id = R.id.step2_image_1;
      ImageView step2Image1 = ViewBindings.findChildViewById(rootView, id);
      if (step2Image1 == null) {
        break missingId;
      }

      id = R.id.step2_image_2;
      ImageView step2Image2 = ViewBindings.findChildViewById(rootView, id);
      if (step2Image2 == null) {
        break missingId;
      }

      id = R.id.step2_image_3;
      ImageView step2Image3 = ViewBindings.findChildViewById(rootView, id);
      if (step2Image3 == null) {
        break missingId;
      }

      id = R.id.step3;
      RelativeLayout step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step3_body;
      TextView step3Body = ViewBindings.findChildViewById(rootView, id);
      if (step3Body == null) {
        break missingId;
      }

      id = R.id.step3_circle;
      ImageView step3Circle = ViewBindings.findChildViewById(rootView, id);
      if (step3Circle == null) {
        break missingId;
      }

      id = R.id.step3_header;
      TextView step3Header = ViewBindings.findChildViewById(rootView, id);
      if (step3Header == null) {
        break missingId;
      }

      id = R.id.step3_image;
      ImageView step3Image = ViewBindings.findChildViewById(rootView, id);
      if (step3Image == null) {
        break missingId;
      }

      id = R.id.step4;
      RelativeLayout step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = R.id.step4_body;
      TextView step4Body = ViewBindings.findChildViewById(rootView, id);
      if (step4Body == null) {
        break missingId;
      }

      id = R.id.step4_circle;
      ImageView step4Circle = ViewBindings.findChildViewById(rootView, id);
      if (step4Circle == null) {
        break missingId;
      }

      id = R.id.step4_header;
      TextView step4Header = ViewBindings.findChildViewById(rootView, id);
      if (step4Header == null) {
        break missingId;
      }

      id = R.id.step4_image;
      ImageView step4Image = ViewBindings.findChildViewById(rootView, id);
      if (step4Image == null) {
        break missingId;
      }

      id = R.id.step5;
      RelativeLayout step5 = ViewBindings.findChildViewById(rootView, id);
      if (step5 == null) {
        break missingId;
      }

      id = R.id.step5_body;
      TextView step5Body = ViewBindings.findChildViewById(rootView, id);
      if (step5Body == null) {
        break missingId;
      }

      id = R.id.step5_circle;
      ImageView step5Circle = ViewBindings.findChildViewById(rootView, id);
      if (step5Circle == null) {
        break missingId;
      }

      id = R.id.step5_header;
      TextView step5Header = ViewBindings.findChildViewById(rootView, id);
      if (step5Header == null) {
        break missingId;
      }

      id = R.id.step5_image;
      ImageView step5Image = ViewBindings.findChildViewById(rootView, id);
      if (step5Image == null) {
        break missingId;
      }

      // The last step follows the same five-view pattern. A layout without step 6 fails here,
      // reporting step6, even though steps 1 to 5 were all found.
      id = R.id.step6;
      RelativeLayout step6 = ViewBindings.findChildViewById(rootView, id);
      if (step6 == null) {
        break missingId;
      }

      id = R.id.step6_body;
      TextView step6Body = ViewBindings.findChildViewById(rootView, id);
      if (step6Body == null) {
        break missingId;
      }

      id = R.id.step6_circle;
      ImageView step6Circle = ViewBindings.findChildViewById(rootView, id);
      if (step6Circle == null) {
        break missingId;
      }

      id = R.id.step6_header;
      TextView step6Header = ViewBindings.findChildViewById(rootView, id);
      if (step6Header == null) {
        break missingId;
      }

      id = R.id.step6_image;
      ImageView step6Image = ViewBindings.findChildViewById(rootView, id);
      if (step6Image == null) {
        break missingId;
      }

      // Only reached once all 32 views are found.
      return new ActivityNeedHelpBinding((ScrollView) rootView, step1, step1Body, step1Circle,
          step1Header, step1Image, step2, step2Body, step2Circle, step2Header, step2Image1, step2Image2,
          step2Image3, step3, step3Body, step3Circle, step3Header, step3Image, step4, step4Body,
          step4Circle, step4Header, step4Image, step5, step5Body, step5Circle, step5Header, step5Image,
          step6, step6Body, step6Circle, step6Header, step6Image);
    }
    // getResourceName yields the full name, for example com.elsadex.wifi:id/step4_header when that
    // view is absent, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, an unchecked exception, so it reaches the
    // caller of bind or inflate unless explicitly caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
