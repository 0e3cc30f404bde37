/*
 * Robolectric tests for ElevationOverlayConfig and the SearchEngine list. The first test builds
 * the config from the app theme and from the platform DeviceDefault theme. It shows that the
 * values come from theme attributes, and that attributes a theme lacks leave the fields at false
 * and 0. The second test checks that SearchEngine.all() returns the three engines with each index
 * equal to its position.
 */
package app.theme;

import static org.junit.Assert.*;

import android.view.ContextThemeWrapper;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void elevationOverlayConfigReadsTheThemeOrFallsBack() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ElevationOverlayConfig config = new ElevationOverlayConfig(themed);
        assertFalse(config.elevationOverlayEnabled);
        assertEquals(0xFF000000, config.elevationOverlayColor);
        assertEquals(0xFFFF6F00, config.elevationOverlayAccentColor);
        assertEquals(0xFFFFFFFF, config.surfaceColor);
        // Density is taken from the context's display metrics and compared with zero tolerance.
        assertEquals(themed.getResources().getDisplayMetrics().density, config.density, 0f);
        // elevationDp is static, so it is the same for every config and does not depend on the
        // theme.
        assertEquals(5, ElevationOverlayConfig.elevationDp);

        ElevationOverlayConfig plain = new ElevationOverlayConfig(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault));
        assertFalse(plain.elevationOverlayEnabled);
        assertEquals(0, plain.elevationOverlayColor);
        assertEquals(0, plain.elevationOverlayAccentColor);
        assertEquals(0, plain.surfaceColor);
    }

    @Test
    public void searchEnginesAreListedInIndexOrder() {
        SearchEngine[] all = SearchEngine.all();
        // Order and index must agree, so an engine's index can serve as its position in this
        // array.
        assertArrayEquals(new SearchEngine[]{SearchEngine.GOOGLE, SearchEngine.BING, SearchEngine.YANDEX}, all);
        for (int i = 0; i < all.length; i++) {
            assertEquals(i, all[i].index);
        }
    }
}
