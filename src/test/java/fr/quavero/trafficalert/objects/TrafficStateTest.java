/*
 * Checks how TrafficState grades traffic from the extra time of durationInTraffic over duration,
 * both in seconds, and how it formats durations as text. The state helper builds a state holding
 * only those two values.
 */
package fr.quavero.trafficalert.objects;

import static org.junit.Assert.assertEquals;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Traffic flow (from the delay in traffic), its text and colour, and the duration texts. */
@RunWith(RobolectricTestRunner.class)
public class TrafficStateTest {

    static TrafficState state(long duration, long durationInTraffic) {
        TrafficState state = new TrafficState();
        state.duration = new Duration();
        state.duration.value = duration;
        state.durationInTraffic = new Duration();
        state.durationInTraffic.value = durationInTraffic;
        return state;
    }

    @Test
    public void flowFromDelay() {
        // Pairs of extra seconds and expected type over a 1200-second trip: 0 is fluid, 121 light,
        // 301 and 600 moderate, and 601 heavy, so 600 is the last moderate value.
        long[][] delays = {{0, TrafficState.TYPE_FLUID}, {121, TrafficState.TYPE_LIGHT}, {301, TrafficState.TYPE_MODERATE},
                {600, TrafficState.TYPE_MODERATE}, {601, TrafficState.TYPE_HEAVY}};
        for (long[] delay : delays) {
            assertEquals(delay[1], state(1200, 1200 + delay[0]).getTrafficFlowType());
        }
        // 400 extra seconds falls in the moderate range; the colour is compared as a packed ARGB
        // int.
        assertEquals(0xffde0000, state(1200, 1600).getTrafficFlowColor());
        assertEquals("Heavy traffic", Application.getInstance().getString(TrafficState.TYPES_TEXTS[TrafficState.TYPE_HEAVY]));
        // Without traffic data the flow is fluid.
        TrafficState unknown = new TrafficState();
        assertEquals(0xff7bbd4a, unknown.getTrafficFlowColor());
    }

    @Test
    public void durationTexts() {
        // Texts count whole minutes: 3720 s is 1 h 2 min, 3600 s drops the zero minutes, and 45 s
        // rounds down to 0 min.
        assertEquals("1 h 2 min", TrafficState.getDurationText(3720));
        assertEquals("1 h", TrafficState.getDurationText(3600));
        assertEquals("0 min", TrafficState.getDurationText(45));
        // The traffic time comes first, then the difference in brackets with its sign: 1500 s is
        // 25 min, 300 s more than 1200, so +5 min; 1200 s is 20 min, 180 s less than 1380, so -3
        // min.
        assertEquals("25 min (+5 min)", state(1200, 1500).getDurationInTrafficSpanned(Application.getInstance()).toString());
        assertEquals("20 min (-3 min)", state(1380, 1200).getDurationInTrafficSpanned(Application.getInstance()).toString());
    }
}
