package com.oblarel.gallery;

/**
 * The app's background task type: the platform AsyncTask under the name the screens import.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
