/*
 * Checks that formatDuration takes whole seconds. 3599 s shows as minutes and seconds only; 3725
 * s, which is 1 h 2 min 5 s, switches to hours, with minutes and seconds padded to two digits.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void durationTextIsShortUnderAnHourAndLongFromAnHour() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("59:59", MediaUtils.formatDuration(context, 3599));
        assertEquals("1:02:05", MediaUtils.formatDuration(context, 3725));
    }
}
