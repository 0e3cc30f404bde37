package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Jobs.*;

import android.view.View;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.Policy_Clarification;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void splashStoresTheConfigurationThenOpensThePolicyScreen() {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(texts(splash.getWindow().getDecorView()).contains("Image Search"));
        waitFor("the configuration", 10000, () -> prefs().contains("IS_CREATE"));
        assertEquals(12, prefs().getAll().size());
        run(4100);
        Policy_Clarification policy = follow(splash, Policy_Clarification.class);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.Permission).getVisibility());
    }
}
