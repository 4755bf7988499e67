/*
 * Checks that SearchConfig.Builder.build copies the builder's values when called. The test sets
 * each option, builds, changes four of them on the builder, then asserts the built config still
 * holds the first values. Robolectric supplies the Application the builder takes.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchConfigTest {

    @Test
    public void buildTakesASnapshotThatLaterBuilderChangesDoNotReach() {
        Application app = RuntimeEnvironment.getApplication();
        FaceSearchListener listener = new FaceSearchListener() {
            @Override
            public void onProcessTips(int status) {
            }
        };
        LifecycleOwner owner = () -> null;
        SearchConfig.Builder builder = new SearchConfig.Builder(app)
                .setListener(listener)
                .setLifecycleOwner(owner)
                .setMode(SearchConfig.SearchMode.N_SEARCH_M)
                .setThreshold(0.9f)
                .setMaxFaces(3)
                .setEnableMatch(true);

        SearchConfig config = builder.build();
        // Changing the builder after build must not reach config; if they shared state, the
        // assertions below would see 0.5, 1, SINGLE_IMAGE and false.
        builder.setThreshold(0.5f).setMaxFaces(1).setMode(SearchConfig.SearchMode.SINGLE_IMAGE).setEnableMatch(false);

        assertSame(listener, config.getListener());
        assertSame(owner, config.getLifecycleOwner());
        assertEquals(SearchConfig.SearchMode.N_SEARCH_M, config.mode);
        assertEquals(0.9f, config.threshold, 0f);
        assertEquals(3, config.getMaxFaces());
        assertTrue(config.enableMatch);
        // Neither delay nor timeout is set on the builder, so these two assertions pin its
        // defaults of 2000 and 3000 milliseconds.
        assertEquals(2000L, config.getDelayMillis());
        assertEquals(3000L, config.timeoutMillis);
    }
}
