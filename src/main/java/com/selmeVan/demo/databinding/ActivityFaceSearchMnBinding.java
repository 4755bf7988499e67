/*
 * Binds the activity_face_search_mn layout to typed fields: a close image, a camera fragment
 * container, a graphic overlay, and two text views named message and searchTips. The inflate
 * overloads inflate that layout and delegate to bind. bind checks the five children in a fixed
 * order and throws NullPointerException for the first one it cannot find. An instance exists only
 * when every lookup has succeeded, so its fields are never null.
 */
package com.selmeVan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.face.faceSearch.search.GraphicOverlay;
import com.selmeVan.demo.R;

public final class ActivityFaceSearchMnBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final FragmentContainerView fragmentCamerax;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  /**
   * A second text view alongside searchTips; each is found by its own id, so the two cannot be
   * swapped without a type error being caught.
   */
  @NonNull
  public final TextView message;

  @NonNull
  public final TextView searchTips;

  public ActivityFaceSearchMnBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull FragmentContainerView fragmentCamerax, @NonNull GraphicOverlay graphicOverlay,
      @NonNull TextView message, @NonNull TextView searchTips) {
    this.rootView = rootView;
    this.close = close;
    this.fragmentCamerax = fragmentCamerax;
    this.graphicOverlay = graphicOverlay;
    this.message = message;
    this.searchTips = searchTips;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchMnBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller is responsible for attaching getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchMnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the inflated root, which bind
    // needs, while parent still decides the layout params. Asking to attach with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_face_search_mn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchMnBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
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

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.searchTips;
      TextView searchTips = ViewBindings.findChildViewById(rootView, id);
      if (searchTips == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other root type throws ClassCastException once
      // all children are found.
      return new ActivityFaceSearchMnBinding((ConstraintLayout) rootView, close, fragmentCamerax,
          graphicOverlay, message, searchTips);
    }
    // Because the lookups run in order, one missing id hides any later ones. If graphicOverlay is
    // missing, both message and searchTips go unchecked, and only graphicOverlay's resource name
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
