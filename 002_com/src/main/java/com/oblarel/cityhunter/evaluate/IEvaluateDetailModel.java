/*
 * Requests for one evaluation's detail, a hunter's list paged by size and offset, an evaluation's
 * comments, and deletion. Each request takes a callback and an int tag.
 */
package com.oblarel.cityhunter.evaluate;

import android.support.annotation.NonNull;

public interface IEvaluateDetailModel {
    void getEvaluateDetail(long evaluateId, EvaluateDetailModelCallback<Object> callback, int tag);

    void getEvaluateList(String hunterToken, int size, int offset, EvaluateDetailModelCallback<Object> callback, int tag);

    void getEvaluateComments(long evaluateId, EvaluateDetailModelCallback<Object> callback, int tag);

    void deleteEvaluate(long evaluateId, EvaluateDetailModelCallback<Object> callback, int tag);

    /**
     * Success brings a non-null result and failure brings a code and message; both carry an int
     * tag that can tell requests apart.
     */
    public interface EvaluateDetailModelCallback<T> {
        void onSuccess(@NonNull T result, int tag);
        void onError(int errorCode, String message, int tag);
    }
}
