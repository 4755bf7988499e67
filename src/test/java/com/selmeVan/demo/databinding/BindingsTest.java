/*
 * Checks the generated view-binding classes against the app's layouts under Robolectric. Inflating
 * each binding must resolve every bound field to a view with the matching id. Binding a view tree
 * that lacks a required view must throw, naming that view's id.
 */
package com.selmeVan.demo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.selmeVan.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * Inflates with the Robolectric application as context and with no parent view.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void eachScreenInflatesWithEveryBoundView() {
        ActivityFaceVerificationCpu32Binding cpu32 = ActivityFaceVerificationCpu32Binding.inflate(inflater);
        // The binding's rootView field must be the same object that getRoot returns.
        assertSame(cpu32.getRoot(), cpu32.rootView);
        assertEquals(R.id.silent_Score, cpu32.silentScore.getId());
        assertEquals(R.id.start_verify, cpu32.startVerify.getId());
        assertEquals(R.id.tips_view, cpu32.tipsView.getId());

        ActivityFaceSearchNaviBinding navi = ActivityFaceSearchNaviBinding.inflate(inflater);
        assertEquals(R.id.copyFaceImages, navi.copyFaceImages.getId());
        assertEquals(R.id.face_search_1n, navi.faceSearch1n.getId());
        assertEquals(R.id.uvc_usb_camera_search, navi.uvcUsbCameraSearch.getId());

        assertEquals(R.id.graphicOverlay, ActivityFaceSearchBinding.inflate(inflater).graphicOverlay.getId());
        assertEquals(R.id.searchTips, ActivityFaceSearchMnBinding.inflate(inflater).searchTips.getId());
        assertEquals(R.id.tv_search_result, ActivityFaceSearchByImageBinding.inflate(inflater).tvSearchResult.getId());
        assertNotNull(ActivityFaceVerificationBinding.inflate(inflater).faceCover);
    }

    @Test
    public void missingViewNamesItsId() {
        // Removing the view directly from the root only works when tips_view is a direct child of
        // the root ViewGroup.
        View root = ActivityFaceVerificationCpu32Binding.inflate(inflater).getRoot();
        ((ViewGroup) root).removeView(root.findViewById(R.id.tips_view));
        try {
            ActivityFaceVerificationCpu32Binding.bind(root);
            fail();
        } catch (NullPointerException e) {
            // Only the ":id/tips_view" suffix is compared, so the package prefix in the resource
            // name does not matter.
            assertTrue(e.getMessage(), e.getMessage().endsWith(":id/tips_view"));
        }
    }
}
