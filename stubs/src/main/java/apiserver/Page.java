/*
 * Part of the API server stand-in: offset paging as the app's lists use it. The request carries
 * the offset as "start" or "next_start" (RecyclerRequest sends the key the screen names, absent on
 * the first page) and the page size as "count"; the answer carries "next_start", the offset of the
 * next page, or -1 when there is none ("more" is the same as a boolean).
 */
package apiserver;

import java.util.ArrayList;
import java.util.List;

public final class Page<T> {

    public final List<T> items;
    public final int nextStart;

    private Page(List<T> items, int nextStart) {
        this.items = items;
        this.nextStart = nextStart;
    }

    public boolean more() {
        return nextStart >= 0;
    }

    public static <T> Page<T> of(List<T> all, Request request, int defaultCount) {
        int start = request.intParam("start", request.intParam("next_start", 0));
        int count = request.intParam("count", defaultCount);
        return of(all, start, count);
    }

    public static <T> Page<T> of(List<T> all, int start, int count) {
        start = Math.max(0, start);
        count = count <= 0 ? all.size() : count;
        int end = Math.min(all.size(), start + count);
        List<T> items = start >= end ? new ArrayList<T>() : new ArrayList<>(all.subList(start, end));
        return new Page<>(items, end < all.size() ? end : -1);
    }
}
