/*
 * Checks AdsUtils' choice of banner listener, and that interstitial loading and request building
 * run without throwing under Robolectric.
 */
package app.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {

    @Test
    public void bannerGetsTheGivenListenerOrADefaultOne() {
        Application app = RuntimeEnvironment.getApplication();
        AdView adView = new AdView(app);
        // A null listener still leaves the banner with a listener of AdsUtils' own.
        AdsUtils.setBannerListener(adView, null);
        assertNotNull(adView.getAdListener());

        AdListener listener = new AdListener() {
        };
        AdsUtils.setBannerListener(adView, listener);
        // A given listener is set as it is, not wrapped.
        assertSame(listener, adView.getAdListener());

        // Passes as long as the call does not throw; the callback is never checked.
        AdsUtils.loadInterstitial(app, "unit", new InterstitialAdLoadCallback() {
        });
        assertNotNull(AdsUtils.buildAdRequest());
    }
}
