/*
 * Tests AgeGateInfo against an age limit of 13, taken from the grid response stored under
 * "jsonResponse". setUp stores that response, initialises a BigQueryTracker and registers an
 * EventBus listener for event -1200 that collects each payload in results. tearDown removes all
 * listeners so that one test's listener does not receive the next test's events. Birth years are
 * derived from the current calendar year, so the boundary at 13 holds whenever the tests run.
 */
package com.ixtenix.funnetworks.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgeGateInfoTest {
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private Context context;
    private BigQueryTracker tracker;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        FunNetworks.setVersion("2.0");
        Util.saveData(context, "jsonResponse", "{\"ageGate\":{\"ageLimit\":13}}");
        // A fresh tracker per test is created after the response is saved, so each test starts
        // from the same stored limit.
        tracker = new BigQueryTracker(context);
        tracker.init();
        EventBus.getInstance().addListener(-1200, new EventListener() {
            @Override
            public void onEvent(int eventId, Object data) {
                results.add(data);
            }
        });
    }

    @After
    public void tearDown() {
        EventBus.getInstance().removeAllListeners();
    }

    @Test
    public void userOfTheGridsAgeLimitPassesAndTheAnswerIsKept() {
        AgeGateInfo info = new AgeGateInfo(context);
        // 1 means the gate must be shown, since a limit is set and no answer is stored yet. The
        // year of birth reads -1 until an answer exists.
        assertEquals(1, AgeGateInfo.mustShowAgeGate(context));
        assertEquals(AgeGateState.AGE_GATE_NEVER_USED, info.getAgeGateState());
        assertEquals(-1, info.getAgeGateYearOfBirth());

        // THIS_YEAR - 13 sits exactly on the limit and passes, so reaching the limit is enough.
        info.setUserBirthYear(context, tracker, THIS_YEAR - 13);

        // A new instance reads from storage, which shows that setUserBirthYear saved the answer
        // and did not only update this object.
        AgeGateInfo stored = new AgeGateInfo(context);
        assertTrue(stored.getAgeGatePassed());
        assertEquals(AgeGateState.AGE_GATE_PASSED, AgeGateInfo.getAgeGateState(context));
        assertEquals(THIS_YEAR - 13, stored.getAgeGateYearOfBirth());
        assertEquals(0, AgeGateInfo.mustShowAgeGate(context));
        // The listener received one event, carrying the pass result.
        assertEquals("[true]", results.toString());
    }

    @Test
    public void youngerUserFails() {
        // Twelve years is one below the limit, so the gate fails. It is not shown again
        // afterwards, and the event carries false.
        new AgeGateInfo(context).setUserBirthYear(context, tracker, THIS_YEAR - 12);

        AgeGateInfo stored = new AgeGateInfo(context);
        assertFalse(stored.getAgeGatePassed());
        assertEquals(AgeGateState.AGE_GATE_FAILED, stored.getAgeGateState());
        assertEquals(0, AgeGateInfo.mustShowAgeGate(context));
        assertEquals("[false]", results.toString());
    }

    @Test
    public void gridWithoutAgeLimitShowsNoGate() throws Exception {
        // Replacing the response with an empty object removes the limit, so no gate is required
        // even though no answer was ever given.
        Util.saveData(context, "jsonResponse", "{}");
        assertEquals(0, AgeGateInfo.mustShowAgeGate(context));
    }
}
