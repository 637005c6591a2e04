/*
 * Feeds fixed JSON answers to the wish list's parser. It checks the row type each wish gets from
 * its cover count, the paging values of a single-page answer, and that answers without wishes or
 * without data give an empty list.
 */
package com.oblarel.view.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.RecyclerData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the wish list reads the server's wishes. */
@RunWith(RobolectricTestRunner.class)
public class WishRulesTest {

    @Test
    public void wishesWithThreeCoversOrMoreTakeTheThreeCoverRowAndTheListIsOnePage() {
        String json = "{\"status\":0,\"data\":{\"wish_list\":["
                + "{\"id\":1,\"title\":\"a\",\"product_count\":2,\"product_covers\":[\"x\",\"y\"]},"
                + "{\"id\":2,\"title\":\"b\",\"product_count\":4,\"product_covers\":[\"x\",\"y\",\"z\"]},"
                + "{\"id\":3,\"title\":\"c\",\"product_count\":0,\"product_covers\":[]}]}}";
        // WishDataParser is an inner class, so it is made from a WishFragment instance.
        RecyclerData data = new WishFragment().new WishDataParser().parseRecycler(json);
        List<BaseRecyclerAdapter.IItemDataType> items = data.getData();
        assertEquals(3, items.size());
        assertEquals(0, items.get(0).getType());
        assertEquals(1, items.get(1).getType());
        // Only the wish with three covers gets type 1. Two covers and zero covers both give type
        // 0.
        assertEquals(0, items.get(2).getType());
        // A next start of "-1" together with no more data marks the list as one page.
        assertEquals("-1", data.getNextStart());
        assertFalse(data.isHasMore());
    }

    @Test
    public void anAnswerWithoutWishesGivesAnEmptyList() {
        RecyclerData data = new WishFragment().new WishDataParser().parseRecycler("{\"status\":0,\"data\":{}}");
        assertEquals(0, data.getData().size());
    }

    @Test
    public void aFailedAnswerWithoutDataGivesAnEmptyList() {
        RecyclerData data = new WishFragment().new WishDataParser()
                .parseRecycler("{\"status\":1,\"message\":\"请先登录\",\"data\":null}");
        // A failed status with null data still yields an empty list and not an error.
        assertEquals(0, data.getData().size());
    }
}
