/*
 * Checks PayStatistics, which adds the whole-number prices passed to AddPay into the
 * "StatisticsAmount" preference. For an activity reporting the game-center package name, it also
 * starts IdCardAcrivity once that sum reaches 1000 and no card number is stored. Each test clears
 * the private static singleton by reflection so that Init builds a fresh instance. Totals are read
 * straight from preferences to show that they persist.
 */
package com.ixtenix.engine.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jinke.demand.IdCardAcrivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PayStatisticsTest {

    /** An activity of a build whose package name is the one PayStatistics checks for. */
    public static class GameCenterActivity extends Activity {
        /**
         * Only the reported package name differs from a plain Activity, so the tests isolate that
         * single condition.
         */
        @Override
        public String getPackageName() {
            return "com.ixtenix.starliteengine.nearme.gamecenter";
        }
    }

    @Before
    public void forgetInstance() throws Exception {
        // Reflection clears the singleton before each test, so an instance created by an earlier
        // test does not carry over.
        Field instance = PayStatistics.class.getDeclaredField("mPayStatistics");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static int storedTotal(Activity activity) {
        // Reads the stored sum directly and defaults to 0 when nothing has been saved, so the
        // assertions do not depend on PayStatistics' own getters.
        return activity.getSharedPreferences("StatisticsAmount", Context.MODE_PRIVATE).getInt("StatisticsAmount", 0);
    }

    @Test
    public void addPayAddsWholePriceAndTotalSurvivesNewInit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayStatistics.Init(activity);
        PayStatistics.AddPay("6元");
        PayStatistics.AddPay("30元");
        assertEquals(36, storedTotal(activity));

        // Dropping the instance and calling Init again shows that the total is read back from
        // preferences: 36 + 12 gives 48, not 12.
        forgetInstance();
        PayStatistics.Init(activity);
        PayStatistics.AddPay("12元");
        assertEquals(48, storedTotal(activity));
    }

    @Test
    public void certificationNeededOnlyAtThousandWithoutCardOnGameCenterBuild() {
        Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        PayStatistics.Init(activity);
        // 999 is below the limit, so the check still passes and no activity is launched.
        PayStatistics.AddPay("999元");
        assertTrue(PayStatistics.IsCertification());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 999 + 1 = 1000 reaches the limit with no stored card, so IsCertification returns false
        // and IdCardAcrivity is started.
        PayStatistics.AddPay("1元");
        assertFalse(PayStatistics.IsCertification());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdCardAcrivity.class.getName(), started.getComponent().getClassName());

        // A value stored under "CardNumber" makes the check pass again even though the total is
        // still 1000. commit writes synchronously, so the next call sees it.
        activity.getSharedPreferences("CardNumber", Context.MODE_PRIVATE).edit().putString("CardNumber", "110101199001011234").commit();
        assertTrue(PayStatistics.IsCertification());
    }

    @Test
    public void otherBuildsNeverAskForCertification() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayStatistics.Init(activity);
        // 5000 is far above 1000, yet with a plain Activity's package name the check still passes
        // and nothing is launched.
        PayStatistics.AddPay("5000元");
        assertTrue(PayStatistics.IsCertification());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
