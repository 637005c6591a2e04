/*
 * Opens the explore screen against the SpotsTestSupport test server and checks the live feed's
 * grouping and paging through the list's two adapters. Each group is a run of way points, and its
 * children are the other points of that run. A tap on the flattened list's last row, the footer,
 * loads the next page, and the group count then grows from two to four. setUp and tearDown start
 * and stop one server for each test.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;

import com.oblarel.R;
import com.oblarel.view.customview.DropDownExpandableListView;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The explore screen's live page lists the newest way points in runs and pages on. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedJobTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    @Test
    public void livePageListsRunsAndPagesOn() throws Exception {
        ExploreActivity explore = SpotsTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class));
        // The list is found by walking the decor view tree rather than by id.
        final DropDownExpandableListView list = find(explore.getWindow().getDecorView());
        final ExpandableListAdapter feed = list.getExpandableListAdapter();
        // The first page: the newest eight way points, in the runs of two trips.
        SpotsTestSupport.waitFor("the first page", () -> feed.getGroupCount() == 2);
        View tokyo = feed.getGroupView(0, false, null, list);
        assertTrue(SpotsTestSupport.texts(tokyo).contains("上野的居酒屋"));
        assertTrue(SpotsTestSupport.texts(tokyo).contains("林小游"));
        // The first run has three children; after the run is expanded, the child at index 2 is
        // checked.
        assertEquals(3, feed.getChildrenCount(0));

        // The run's "more" line opens it, its other way points beneath.
        tokyo.findViewById(R.id.live_expand).performClick();
        assertTrue(list.isGroupExpanded(0));
        assertTrue(SpotsTestSupport.texts(feed.getChildView(0, 2, true, null, list)).contains("谷中银座的猫"));

        // The footer fetches the next and last page: two more runs.
        ListAdapter rows = list.getAdapter();
        // The footer is the last position of the plain ListAdapter that the expandable list
        // exposes, and clicking its view requests the next page.
        rows.getView(rows.getCount() - 1, null, list).performClick();
        SpotsTestSupport.waitFor("the next page", () -> feed.getGroupCount() == 4);
        assertTrue(SpotsTestSupport.texts(feed.getGroupView(2, false, null, list)).contains("四季民福的烤鸭"));
        assertTrue(SpotsTestSupport.texts(feed.getGroupView(3, false, null, list)).contains("知味观的片儿川"));
    }

    /**
     * Depth-first search that returns the first DropDownExpandableListView it meets, in child
     * order. It returns null when the tree has none, and the test would then fail on a
     * NullPointerException.
     */
    private static DropDownExpandableListView find(View view) {
        if (view instanceof DropDownExpandableListView) {
            return (DropDownExpandableListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DropDownExpandableListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
