/*
 * Checks how frequency caps are read from JSON and applied to interstitials. CapConfigParser and
 * FrequencyCap.parse turn entries into CapConfig values. CapPolicy counts shows per ad unit
 * against a clock passed in as a lambda, so the test moves time by changing a local variable.
 */
package com.garlano.coreprovider.ads.domain

import com.garlano.coreprovider.ads.interstitials.CapPolicy
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrequencyCapTest {

    @Test
    fun parserKeepsGoodEntriesAndReadsAllAndPeriods() {
        // Two entries are kept. The "all" entry becomes a CapConfig with a null unit, and its
        // lower-case period is read as HOURS. u1's WEEKS period becomes NO_CAPS. Three entries are
        // dropped: u2, which has no period, the entry with no unit name, and the non-object
        // element.
        val caps = CapConfigParser.parseArray(JSONArray("""[
            {"adUnit":"all","maxImpressions":3,"capPeriodValue":1,"capPeriod":"hours"},
            {"adUnit":"u1","maxImpressions":1,"capPeriodValue":5,"capPeriod":"WEEKS"},
            {"adUnit":"u2","maxImpressions":1},
            {"adUnit":"","maxImpressions":1,"capPeriodValue":1,"capPeriod":"DAYS"},
            "not an object"]"""))
        assertEquals(listOf(
            CapConfig(true, null, 3, 1, CapPeriod.HOURS),
            CapConfig(false, "u1", 1, 5, CapPeriod.NO_CAPS)
        ), caps)
        assertNull(CapConfigParser.parseCap(org.json.JSONObject("""{"adUnit":" "}""")))
        assertTrue(FrequencyCap.parse("").isEmpty())
        assertEquals(1, FrequencyCap.parse("""{"adUnit":"u1","maxImpressions":1,"capPeriodValue":2,"capPeriod":"MINUTES"}""").size)
    }

    @Test
    fun interstitialRespectsItsCapWithinThePeriod() {
        var now = 0L
        val policy = CapPolicy({ FrequencyCap.parse(
            """[{"adUnit":"u1","maxImpressions":2,"capPeriodValue":10,"capPeriod":"MINUTES"},
                {"adUnit":"u2","maxImpressions":1,"capPeriodValue":1,"capPeriod":"NO_CAPS"}]""") }, { now })
        policy.onShown("u1")
        // At one minute, two shows still fit under the cap of two per ten minutes; after the
        // second show the cap is full.
        now += 60_000
        assertTrue(policy.canShow("u1"))
        policy.onShown("u1")
        assertFalse(policy.canShow("u1"))
        // A NO_CAPS period sets no limit, so u2 can show again after reaching its one impression.
        policy.onShown("u2")
        assertTrue(policy.canShow("u2"))
        // The clock is now at 60 000 + 540 001 = 600 001 ms. The first show, at 0, has left the
        // 600 000 ms window, so u1 may show again.
        now += 9 * 60_000 + 1
        assertTrue(policy.canShow("u1"))
    }
}
