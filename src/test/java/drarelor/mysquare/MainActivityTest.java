/*
 * Checks the screen's first state after a plain launch: share is disabled and the filter strip is
 * gone because no photo has been loaded.
 */
package drarelor.mysquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheScreenWithShareDisabledAndNoFilterStrip() {
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.shareButton).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.FilterLayout).getVisibility());
    }
}
