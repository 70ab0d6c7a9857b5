/*
 * Robolectric tests, run in landscape, on the XiaomiApplication instance that Robolectric builds
 * from the manifest. They check the order of the registered ad adapters and that the publisher SDK
 * gets the application only after the privacy agreement is accepted. They also check the requested
 * permissions and the splash-end flag set from a main-looper post. The last test covers memory
 * callbacks that hide the banner and swallow exceptions from the provider's exit. The flag and the
 * SDK's application are static, so they outlive a single call.
 */
package com.ixtenix.talkingfriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.talkingfriends.ad.BaseProvider;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiBannerAdapter;
import com.ixtenix.talkingfriends.ad.adapter.XiaomiInterstitialAdapter;
import com.jinke.demand.agreement.JkPrivacyAgreementSDK;
import com.jkjoy.Initialization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app as Android starts it: the manifest's application is XiaomiApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class XiaomiApplicationTest {
    private XiaomiApplication app;

    @Before
    public void setUp() {
        // The same instance whose onCreate ran at startup.
        app = (XiaomiApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerIsCreatedAndRegistersTheXiaomiAdapters() {
        List<Class<?>> adapters = new ArrayList<Class<?>>();
        for (BaseAdapter adapter : AdapterList.getAdapters(app)) {
            adapters.add(adapter.getClass());
        }
        // Exactly two adapters: the banner first, then the interstitial.
        assertEquals(2, adapters.size());
        assertEquals(XiaomiBannerAdapter.class, adapters.get(0));
        assertEquals(XiaomiInterstitialAdapter.class, adapters.get(1));
    }

    @Test
    public void publisherSdkStartsOnlyOnceTheAgreementIsAccepted() {
        // Before acceptance the SDK has not been handed this application.
        assertNotSame(app, Initialization.getApplication());

        JkPrivacyAgreementSDK.accept();

        assertSame(app, Initialization.getApplication());
    }

    @Test
    public void miadAsksForTheFullPermissionList() {
        // Exactly these two permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                JkPrivacyAgreementSDK.getBuild().getPermissions());
    }

    @Test
    public void gameCenterSplashEndSetsMiSplashEnd() {
        // Drains the posts left by the startup onCreate so that they cannot set the flag after it
        // is reset.
        shadowOf(Looper.getMainLooper()).idle();
        XiaomiApplication.miSplashEnd = false;
        app.onCreate();
        // onCreate only posts the work; the flag becomes true once the looper runs it.
        assertFalse(XiaomiApplication.miSplashEnd);

        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(XiaomiApplication.miSplashEnd);
    }

    @Test
    public void lowMemoryMakesTheProviderExitAndExitErrorsAreOnlyLogged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        O7Ads.registerProviders(AdapterList.getAdapters(app));
        O7Ads.init(activity, null, null);
        O7Ads.getBanners().show(activity, new FrameLayout(activity));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner container is the last child that showing the banner added to the decor view.
        View bannerContainer = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, bannerContainer.getVisibility());

        // UI_HIDDEN makes the provider exit, which hides the banner.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(View.GONE, bannerContainer.getVisibility());

        bannerContainer.setVisibility(View.VISIBLE);
        // onLowMemory takes the same exit path, so the re-shown banner is hidden again.
        app.onLowMemory();
        assertEquals(View.GONE, bannerContainer.getVisibility());

        // The private provider field is swapped by reflection for one whose exit throws.
        Field provider = ChinaAdApplication.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(app, new BaseProvider() {
            @Override
            public void register(Application application) {
            }

            @Override
            public void exit(Context context) {
                throw new IllegalStateException("exit failed");
            }
        });
        // The test fails if either call lets the IllegalStateException escape, so the exceptions
        // must be caught.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        app.onLowMemory();
    }
}
