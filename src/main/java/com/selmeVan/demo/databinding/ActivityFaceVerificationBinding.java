/*
 * Binds the activity_face_verification layout to typed fields: a back image, a base face image, a
 * face cover, a camera fragment container, and the root layout. The inflate overloads inflate the
 * layout and then call bind. bind finds the four children in order before it builds the binding.
 * The root is stored twice, as rootView_ (returned by getRoot) and as rootView, and both fields
 * hold the same ConstraintLayout.
 */
package com.selmeVan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeVan.demo.R;
import com.selmeVan.demo.base.view.FaceCoverView;

public final class ActivityFaceVerificationBinding implements ViewBinding {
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
   * The same object as rootView_; the layout gives the root the id-derived name rootView, so the
   * root proper is held in rootView_.
   */
  @NonNull
  public final ConstraintLayout rootView;

  public ActivityFaceVerificationBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageView back, @NonNull ImageView baseFace, @NonNull FaceCoverView faceCover,
      @NonNull FragmentContainerView fragmentCamerax, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.back = back;
    this.baseFace = baseFace;
    this.faceCover = faceCover;
    this.fragmentCamerax = fragmentCamerax;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    // Returns rootView_, which is also held in rootView.
    return rootView_;
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and attaching is done by hand so bind gets the
    // root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_face_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceVerificationBinding bind(@NonNull View rootView) {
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

      // The root itself is the view named rootView, so it is cast rather than found among the
      // children. A non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // The first argument fills rootView_ and the last fills rootView. Both are the same view, so
      // their order does not change behaviour.
      return new ActivityFaceVerificationBinding((ConstraintLayout) rootView, back, baseFace,
          faceCover, fragmentCamerax, rootView_);
    }
    // id holds the last lookup tried: with back found but base_face missing, the message ends with
    // the base_face resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
