/*
 * Stand-in for the app's backend (every *.example API host, api.oblarel.com and Retrofit's base
 * URL): a plain HTTP server on loopback that answers the endpoints the app's jobs call, from an
 * in-memory Store seeded from apiserver/seed/<family>.json. It ignores the host; the app points
 * every API host at it and keeps path and query.
 */
package apiserver;

import apiserver.routes.AccountRoutes;
import apiserver.routes.AuthRoutes;
import apiserver.routes.DestinationRoutes;
import apiserver.routes.FeedRoutes;
import apiserver.routes.FollowRoutes;
import apiserver.routes.HomeRoutes;
import apiserver.routes.MessageRoutes;
import apiserver.routes.OfflineRoutes;
import apiserver.routes.OldHomeRoutes;
import apiserver.routes.HunterRoutes;
import apiserver.routes.PlaceRoutes;
import apiserver.routes.ProductRoutes;
import apiserver.routes.ProfileRoutes;
import apiserver.routes.RegisterRoutes;
import apiserver.routes.RestRoutes;
import apiserver.routes.SpotRoutes;
import apiserver.routes.StartRoutes;
import apiserver.routes.StatsRoutes;
import apiserver.routes.StoryRoutes;
import apiserver.routes.TripRecordRoutes;
import apiserver.routes.TripRoutes;
import apiserver.routes.WishRoutes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** The endpoint families, one route class each. A new family adds its line here. */
    static List<Routes> families() {
        return Arrays.asList(
                new AccountRoutes(),
                new AuthRoutes(),
                new DestinationRoutes(),
                new FeedRoutes(),
                new FollowRoutes(),
                new HomeRoutes(),
                new HunterRoutes(),
                new MessageRoutes(),
                new OfflineRoutes(),
                new OldHomeRoutes(),
                new ProfileRoutes(),
                new RegisterRoutes(),
                new PlaceRoutes(),
                new ProductRoutes(),
                new RestRoutes(),
                new SpotRoutes(),
                new StartRoutes(),
                new StatsRoutes(),
                new StoryRoutes(),
                new TripRoutes(),
                new TripRecordRoutes(),
                new WishRoutes()
        );
    }

    public static final int DEFAULT_PORT = 8089;

    private final Store store = new Store();
    private final Router router = new Router();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private ApiServer(int port) throws IOException {
        for (Routes family : families()) {
            family.register(router, store);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, store);
            synchronized (store) {
                reply = router.dispatch(request);
            }
        } catch (ApiError e) {
            reply = e.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        boolean noBody = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : body.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** Runs the server on port args[0], or 8089, until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        server.verbose = true;
        System.out.println("API server stand-in on " + server.baseUrl() + " (" + server.router.size() + " routes)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
