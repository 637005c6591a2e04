/*
 * Part of the API server stand-in: maps method and path to a Handler. Patterns are paths with
 * {name} segments, e.g. "/hunter/order/{id}/comment_status/"; a trailing slash is optional on
 * both sides, so "/a/b" and "/a/b/" are the same route.
 */
package apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler handler) {
        add("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        add("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        add("DELETE", pattern, handler);
    }

    /** For calls whose verb the app leaves open (HttpCommCenter.requestWithParams). */
    public void any(String pattern, Handler handler) {
        add("*", pattern, handler);
    }

    public void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public int size() {
        return routes.size();
    }

    /** Takes the matching route with the most literal segments, so "/a/list/" wins over "/a/{id}/". */
    Reply dispatch(Request request) throws Exception {
        String[] path = split(request.path);
        String method = request.method.equals("HEAD") ? "GET" : request.method;
        boolean pathKnown = false;
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if ((route.method.equals("*") || route.method.equals(method))
                    && (best == null || params.size() < bestParams.size())) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return pathKnown ? Reply.error(405, 405, request.method + " not allowed on " + request.path)
                    : Reply.error(404, 404, "no endpoint " + request.method + " " + request.path);
        }
        request.pathParams.putAll(bestParams);
        return best.handler.handle(request);
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }
}
