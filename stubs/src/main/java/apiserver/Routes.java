/* Part of the API server stand-in: one endpoint family (start, home, products...). */
package apiserver;

public interface Routes {

    /** Loads the family's seed (store.seed("family")) and adds its endpoints to the router. */
    void register(Router router, Store store);
}
