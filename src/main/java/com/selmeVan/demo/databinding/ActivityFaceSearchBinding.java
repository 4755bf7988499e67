/*
 * Wraps the activity_face_search layout so callers get typed references to its close image, face
 * cover, camera fragment container and graphic overlay, with no repeated view lookups. Callers
 * either use an inflate overload, which inflates the layout and passes the result to bind, or hand
 * an already inflated root straight to bind. bind finds every child before it builds the object,
 * so a returned instance has all five references set.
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

import com.ai.face.faceSearch.search.GraphicOverlay;
import com.selmeVan.demo.R;
import com.selmeVan.demo.base.view.FaceCoverView;

public final class ActivityFaceSearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final FaceCoverView faceCover;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  public ActivityFaceSearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull FaceCoverView faceCover, @NonNull FragmentContainerView fragmentCamerax,
      @NonNull GraphicOverlay graphicOverlay) {
    this.rootView = rootView;
    this.close = close;
    this.faceCover = faceCover;
    this.fragmentCamerax = fragmentCamerax;
    this.graphicOverlay = graphicOverlay;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and takes no layout params from a container,
    // so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attaching happens below so that bind
    // receives the inflated root and not the parent. When attachToParent is true, parent must not
    // be null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_face_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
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

      id = R.id.graphicOverlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; any other root throws ClassCastException here, even
      // after all four children were found.
      return new ActivityFaceSearchBinding((ConstraintLayout) rootView, close, faceCover,
          fragmentCamerax, graphicOverlay);
    }
    // Reached only through a break, with id still holding the failed lookup: if close is found but
    // face_cover is not, the message ends with the face_cover resource name, in the form
    // package:id/face_cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
