/*
 * Feeds HotActivityLiveFragment's parser a one-video page body with different next_start values
 * and checks how the parser decides whether more pages follow.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the activity videos page on. */
@RunWith(RobolectricTestRunner.class)
public class HotActivityLiveRulesTest {

    /**
     * Splices nextStart into the JSON unquoted, so "null" becomes a JSON null rather than a
     * string.
     */
    private static RecyclerData parse(String nextStart) {
        return new HotActivityLiveFragment().new DataParser().parseRecycler(
                "{\"status\":0,\"data\":{\"next_start\":" + nextStart + ",\"videos\":[{\"productId\":7,\"prdouctTitle\":\"t\"}]}}");
    }

    @Test
    public void aNextStartPagesOnAndMinusOneNullOrNoneEndsTheList() {
        RecyclerData more = parse("3");
        assertTrue(more.isHasMore());
        assertEquals("3", more.getNextStart());
        assertEquals(1, more.getData().size());
        assertFalse(parse("-1").isHasMore());
        assertFalse(parse("null").isHasMore());
        // A body with no next_start key and an empty video list also reports no more pages.
        assertFalse(new HotActivityLiveFragment().new DataParser().parseRecycler("{\"status\":0,\"data\":{\"videos\":[]}}").isHasMore());
    }
}
