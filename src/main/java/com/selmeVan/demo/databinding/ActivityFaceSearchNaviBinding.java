/*
 * Binds the activity_face_search_navi layout, a menu-like screen made of one back image, five text
 * views and eight LinearLayout entries, to typed fields on a ConstraintLayout root. The inflate
 * overloads inflate the layout and then call bind. bind looks up fourteen children one by one, in
 * the same order as the constructor parameters, and constructs the binding only when all are
 * present. A missing child ends the lookup at once with a NullPointerException naming that child's
 * resource, so each field of a built instance is non-null.
 */
package com.selmeVan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeVan.demo.R;

public final class ActivityFaceSearchNaviBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Found by the id back, looked up first in bind.
   */
  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView cameraMode;

  @NonNull
  public final TextView cameraTips;

  @NonNull
  public final TextView copyFaceImages;

  @NonNull
  public final TextView faceMangerTips;

  /**
   * The eight LinearLayout fields are looked up one after another, so later ones are never checked
   * once an earlier one fails.
   */
  @NonNull
  public final LinearLayout faceSearch1n;

  @NonNull
  public final LinearLayout faceSearchAddFace;

  @NonNull
  public final LinearLayout faceSearchByImage;

  /**
   * A child LinearLayout with its own id, not the root, which is rootView.
   */
  @NonNull
  public final LinearLayout faceSearchNavi;

  @NonNull
  public final TextView faceSearchTips;

  @NonNull
  public final LinearLayout insertFaceFeatures;

  @NonNull
  public final LinearLayout mangerFaceWithImage;

  @NonNull
  public final LinearLayout systemCameraSearchMn;

  @NonNull
  public final LinearLayout uvcUsbCameraSearch;

  /**
   * Parameters are positional and many share a type, so reordering two TextView or LinearLayout
   * arguments still compiles but points a field at the wrong view. Keep this order in step with
   * the call at the end of bind.
   */
  public ActivityFaceSearchNaviBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull TextView cameraMode, @NonNull TextView cameraTips, @NonNull TextView copyFaceImages,
      @NonNull TextView faceMangerTips, @NonNull LinearLayout faceSearch1n,
      @NonNull LinearLayout faceSearchAddFace, @NonNull LinearLayout faceSearchByImage,
      @NonNull LinearLayout faceSearchNavi, @NonNull TextView faceSearchTips,
      @NonNull LinearLayout insertFaceFeatures, @NonNull LinearLayout mangerFaceWithImage,
      @NonNull LinearLayout systemCameraSearchMn, @NonNull LinearLayout uvcUsbCameraSearch) {
    this.rootView = rootView;
    this.back = back;
    this.cameraMode = cameraMode;
    this.cameraTips = cameraTips;
    this.copyFaceImages = copyFaceImages;
    this.faceMangerTips = faceMangerTips;
    this.faceSearch1n = faceSearch1n;
    this.faceSearchAddFace = faceSearchAddFace;
    this.faceSearchByImage = faceSearchByImage;
    this.faceSearchNavi = faceSearchNavi;
    this.faceSearchTips = faceSearchTips;
    this.insertFaceFeatures = insertFaceFeatures;
    this.mangerFaceWithImage = mangerFaceWithImage;
    this.systemCameraSearchMn = systemCameraSearchMn;
    this.uvcUsbCameraSearch = uvcUsbCameraSearch;
  }

  @Override
  @NonNull
  public final ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is unattached; the caller must add getRoot() to a window or parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only, and attachment is done by hand so the returned
    // view is the inflated root. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_face_search_navi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceSearchNaviBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.camera_mode;
      TextView cameraMode = ViewBindings.findChildViewById(rootView, id);
      if (cameraMode == null) {
        break missingId;
      }

      id = R.id.camera_tips;
      TextView cameraTips = ViewBindings.findChildViewById(rootView, id);
      if (cameraTips == null) {
        break missingId;
      }

      id = R.id.copyFaceImages;
      TextView copyFaceImages = ViewBindings.findChildViewById(rootView, id);
      if (copyFaceImages == null) {
        break missingId;
      }

      id = R.id.face_manger_tips;
      TextView faceMangerTips = ViewBindings.findChildViewById(rootView, id);
      if (faceMangerTips == null) {
        break missingId;
      }

      // Sixth lookup: reaching it means back through face_manger_tips were all found.
      id = R.id.face_search_1n;
      LinearLayout faceSearch1n = ViewBindings.findChildViewById(rootView, id);
      if (faceSearch1n == null) {
        break missingId;
      }

      id = R.id.face_search_add_face;
      LinearLayout faceSearchAddFace = ViewBindings.findChildViewById(rootView, id);
      if (faceSearchAddFace == null) {
        break missingId;
      }

      id = R.id.face_search_by_image;
      LinearLayout faceSearchByImage = ViewBindings.findChildViewById(rootView, id);
      if (faceSearchByImage == null) {
        break missingId;
      }

      id = R.id.face_search_navi;
      LinearLayout faceSearchNavi = ViewBindings.findChildViewById(rootView, id);
      if (faceSearchNavi == null) {
        break missingId;
      }

      id = R.id.face_search_tips;
      TextView faceSearchTips = ViewBindings.findChildViewById(rootView, id);
      if (faceSearchTips == null) {
        break missingId;
      }

      id = R.id.insert_face_features;
      LinearLayout insertFaceFeatures = ViewBindings.findChildViewById(rootView, id);
      if (insertFaceFeatures == null) {
        break missingId;
      }

      id = R.id.manger_face_with_image;
      LinearLayout mangerFaceWithImage = ViewBindings.findChildViewById(rootView, id);
      if (mangerFaceWithImage == null) {
        break missingId;
      }

      id = R.id.system_camera_search_mn;
      LinearLayout systemCameraSearchMn = ViewBindings.findChildViewById(rootView, id);
      if (systemCameraSearchMn == null) {
        break missingId;
      }

      // Last lookup; if this succeeds, all fourteen children exist.
      id = R.id.uvc_usb_camera_search;
      LinearLayout uvcUsbCameraSearch = ViewBindings.findChildViewById(rootView, id);
      if (uvcUsbCameraSearch == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException after every
      // child check has passed. Argument order matches the constructor.
      return new ActivityFaceSearchNaviBinding((ConstraintLayout) rootView, back, cameraMode,
          cameraTips, copyFaceImages, faceMangerTips, faceSearch1n, faceSearchAddFace,
          faceSearchByImage, faceSearchNavi, faceSearchTips, insertFaceFeatures,
          mangerFaceWithImage, systemCameraSearchMn, uvcUsbCameraSearch);
    }
    // id names the child that ended the block. For example, if face_search_by_image is absent, the
    // message ends with its resource name, and face_search_navi through uvc_usb_camera_search are
    // not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
