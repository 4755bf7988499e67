/*
 * Binds the activity_face_verification_cpu32 layout to typed fields for a verification screen. The
 * fields are the back and base-face images, a face cover, a camera fragment container, three text
 * views (tipsView, secondTipsView, silentScore) and a startVerify button. The inflate overloads
 * inflate the layout and hand it to bind. bind finds eight children in order and builds the
 * binding only when all are present. The root ConstraintLayout is stored in both rootView_ and
 * rootView, and getRoot returns rootView_.
 */
package com.selmeVan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeVan.demo.R;
import com.selmeVan.demo.base.view.FaceCoverView;

public final class ActivityFaceVerificationCpu32Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView_;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView baseFace;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  /**
   * Holds the same view as rootView_, because the root is itself the view named rootView.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView secondTipsView;

  @NonNull
  public final TextView silentScore;

  @NonNull
  public final Button startVerify;

  @NonNull
  public final TextView tipsView;

  /**
   * Arguments are positional. Swapping any of the same-typed TextView or ImageView parameters
   * compiles but binds the wrong views, so the call at the end of bind must keep this order.
   */
  public ActivityFaceVerificationCpu32Binding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageView back, @NonNull ImageView baseFace, @NonNull FaceCoverView faceCover,
      @NonNull FragmentContainerView fragmentCamerax, @NonNull ConstraintLayout rootView,
      @NonNull TextView secondTipsView, @NonNull TextView silentScore, @NonNull Button startVerify,
      @NonNull TextView tipsView) {
    this.rootView_ = rootView_;
    this.back = back;
    this.baseFace = baseFace;
    this.faceCover = faceCover;
    this.fragmentCamerax = fragmentCamerax;
    this.rootView = rootView;
    this.secondTipsView = secondTipsView;
    this.silentScore = silentScore;
    this.startVerify = startVerify;
    this.tipsView = tipsView;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    // Returns rootView_, the same object stored in rootView.
    return rootView_;
  }

  @NonNull
  public static ActivityFaceVerificationCpu32Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceVerificationCpu32Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only, and attaching is done separately so the inflated root,
    // not the parent, reaches bind. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_face_verification_cpu32, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceVerificationCpu32Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.base_face;
      ImageView baseFace = ViewBindings.findChildViewById(rootView, id);
      if (baseFace == null) {
        break missingId;
      }

      id = R.id.face_cover;
      FaceCoverView faceCover = ViewBindings.findChildViewById(rootView, id);
      if (faceCover == null) {
        break missingId;
      }

      id = R.id.fragment_camerax;
      FragmentContainerView fragmentCamerax = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCamerax == null) {
        break missingId;
      }

      // This cast runs between lookups. If the root is not a ConstraintLayout, it throws
      // ClassCastException here once the first four children are found, and second_tips_view
      // onward are never checked.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.second_tips_view;
      TextView secondTipsView = ViewBindings.findChildViewById(rootView, id);
      if (secondTipsView == null) {
        break missingId;
      }

      // The id silent_Score keeps its mixed case, so layout and code must spell it exactly the
      // same way.
      id = R.id.silent_Score;
      TextView silentScore = ViewBindings.findChildViewById(rootView, id);
      if (silentScore == null) {
        break missingId;
      }

      id = R.id.start_verify;
      Button startVerify = ViewBindings.findChildViewById(rootView, id);
      if (startVerify == null) {
        break missingId;
      }

      id = R.id.tips_view;
      TextView tipsView = ViewBindings.findChildViewById(rootView, id);
      if (tipsView == null) {
        break missingId;
      }

      // The cast root fills rootView_ and the local rootView_ fills the field rootView. Both are
      // one object, so the two slots hold the same view.
      return new ActivityFaceVerificationCpu32Binding((ConstraintLayout) rootView, back, baseFace,
          faceCover, fragmentCamerax, rootView_, secondTipsView, silentScore, startVerify, tipsView);
    }
    // id still holds the failed lookup. For example, with the first five children found and
    // silent_Score absent, the message ends with the silent_Score resource name, and start_verify
    // and tips_view go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
