/*
 * Gives typed access to the image-search screen's back button, select-image button, selected-image
 * view and result text, plus the root layout. inflate builds the view tree from
 * activity_face_search_by_image and passes it to bind, which finds the four children in order and
 * stops at the first one that is absent. The main field and rootView hold the same
 * ConstraintLayout, because the root itself is the view named main.
 */
package com.selmeVan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeVan.demo.R;

public final class ActivityFaceSearchByImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnSelectImage;

  @NonNull
  public final ImageView ivSelectedImage;

  /**
   * Same object as rootView; no separate lookup is made for it.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvSearchResult;

  public ActivityFaceSearchByImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnSelectImage,
      @NonNull ImageView ivSelectedImage, @NonNull ConstraintLayout main,
      @NonNull TextView tvSearchResult) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSelectImage = btnSelectImage;
    this.ivSelectedImage = ivSelectedImage;
    this.main = main;
    this.tvSearchResult = tvSearchResult;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchByImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchByImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the view is attached below so that bind gets the
    // inflated root. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_face_search_by_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchByImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_select_image;
      Button btnSelectImage = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectImage == null) {
        break missingId;
      }

      id = R.id.iv_selected_image;
      ImageView ivSelectedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedImage == null) {
        break missingId;
      }

      // The root serves as main, so it is taken by a cast and not searched for among the children.
      // A root that is not a ConstraintLayout throws ClassCastException here, before
      // tv_search_result is checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tv_search_result;
      TextView tvSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResult == null) {
        break missingId;
      }

      return new ActivityFaceSearchByImageBinding((ConstraintLayout) rootView, btnBack,
          btnSelectImage, ivSelectedImage, main, tvSearchResult);
    }
    // id holds whichever lookup broke out. For example, if btn_back and btn_select_image are found
    // but iv_selected_image is absent, the message ends with the iv_selected_image resource name,
    // and tv_search_result is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
