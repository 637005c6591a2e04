/* Part of the API server stand-in: answers one endpoint. */
package apiserver;

public interface Handler {

    /** Returns the reply, or throws ApiError (for example request.user() on a guest gives 401). */
    Reply handle(Request request) throws Exception;
}
