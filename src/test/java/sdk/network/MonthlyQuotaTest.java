package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MonthlyQuotaTest {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void quotaGrowsDailyAndIsCappedAtTheWindowEnd() {
        // day 3 of 30 with 30 tests a month: 3 allowed so far
        assertEquals(3, new MonthlyQuota(2 * DAY + DAY / 2, 30, 0).getRemainingQuota(0));
        assertEquals(1, new MonthlyQuota(2 * DAY + DAY / 2, 30, 0).getRemainingQuota(2));
        // day one with 10 a month allows none yet
        assertFalse(new MonthlyQuota(0, 10, 0).hasQuotaLeft(0));
        // a time before the window start clamps to day one
        assertEquals(1, new MonthlyQuota(-5 * DAY, 30, 0).getRemainingQuota(0));
        // past the window: whatever is left of the month, never negative
        assertEquals(5, new MonthlyQuota(40 * DAY, 30, 0).getRemainingQuota(25));
        assertEquals(0, new MonthlyQuota(40 * DAY, 30, 0).getRemainingQuota(31));
        assertTrue(new MonthlyQuota(40 * DAY, 30, 0).hasQuotaLeft(29));
    }
}
