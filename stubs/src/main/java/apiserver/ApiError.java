/* Part of the API server stand-in: a reply thrown from deep inside a handler (401, 400, 404). */
package apiserver;

public final class ApiError extends RuntimeException {

    public final Reply reply;

    public ApiError(Reply reply) {
        super("HTTP " + reply.status);
        this.reply = reply;
    }

    /** An error in the app's old-API form, {"error_code":code,"prompt":prompt}. */
    public ApiError(int httpStatus, int errorCode, String prompt) {
        this(Reply.error(httpStatus, errorCode, prompt));
    }
}
