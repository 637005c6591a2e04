/*
 * Part of the API server stand-in: one collection of the Store (users, products...). Rows are
 * JSON objects with a numeric "id"; insert gives the next free id when a row has none.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class Table implements Iterable<JSONObject> {

    public final String name;
    /** Read by tests while the server's threads write: a copy-on-write list lets both go on. */
    private final List<JSONObject> rows = new CopyOnWriteArrayList<>();
    private long nextId = 1;

    Table(String name) {
        this.name = name;
    }

    public synchronized JSONObject insert(JSONObject row) {
        if (row.get("id") == null) {
            row.put("id", nextId);
        }
        long id = row.getLongValue("id");
        JSONObject old = get(id);
        rows.removeIf(r -> r == old);
        nextId = Math.max(nextId, id + 1);
        rows.add(row);
        return row;
    }

    public JSONObject get(long id) {
        for (JSONObject row : rows) {
            if (row.getLongValue("id") == id) {
                return row;
            }
        }
        return null;
    }

    /** The row with this id, or 404. */
    public JSONObject require(long id) {
        JSONObject row = get(id);
        if (row == null) {
            throw new ApiError(404, 404, name + " " + id + " not found");
        }
        return row;
    }

    public JSONObject first(Predicate<JSONObject> test) {
        for (JSONObject row : rows) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** The matching rows, in insertion order, as a new list. */
    public List<JSONObject> where(Predicate<JSONObject> test) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows) {
            if (test.test(row)) {
                result.add(row);
            }
        }
        return result;
    }

    public int count(Predicate<JSONObject> test) {
        return where(test).size();
    }

    public List<JSONObject> all() {
        return new ArrayList<>(rows);
    }

    public boolean delete(long id) {
        JSONObject row = get(id);
        return row != null && rows.removeIf(r -> r == row);
    }

    public int deleteWhere(Predicate<JSONObject> test) {
        int before = rows.size();
        rows.removeIf(test);
        return before - rows.size();
    }

    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<JSONObject> iterator() {
        return all().iterator();
    }
}
