/*
 * Adds keywords to a HomePageSearchHistoryPreferences, then reads them back through a new instance
 * on the same context. This shows that the history persists and is not only held in memory. It
 * checks the cap of five keywords, newest-first order, moving a repeated keyword to the front, and
 * that destination keys form their own list.
 */
package com.oblarel.sharepreferences;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The search boxes' history (HomePageSearchHistoryPreferences on PreferencesWriter): the five
 * latest keywords, newest first, kept in the "search_history" file across instances.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryPreferencesTest {

    @Test
    public void keepsTheFiveLatestKeywordsNewestFirstAndApartPerBox() {
        Context context = RuntimeEnvironment.getApplication();
        HomePageSearchHistoryPreferences history = new HomePageSearchHistoryPreferences(context);
        // After these six adds, the oldest keyword, 北京, has dropped out, leaving 杭州, 上海, 曼谷, 成都,
        // 东京.
        for (String keyword : new String[]{"北京", "东京", "成都", "曼谷", "上海", "杭州"}) {
            history.add(keyword);
        }
        // A repeat is moved to the front without being doubled: 成都, 杭州, 上海, 曼谷, 东京.
        history.add("成都");
        history.addDestinationKey("日本");

        // A fresh instance proves the lists were written to the preferences file.
        HomePageSearchHistoryPreferences reopened = new HomePageSearchHistoryPreferences(context);
        assertEquals(Arrays.asList("成都", "杭州", "上海", "曼谷", "东京"), reopened.getSearchHistory());
        assertEquals(Arrays.asList("日本"), reopened.getDestinationHistory());
    }
}
