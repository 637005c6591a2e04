/*
 * Loads an evaluation and submits one, with public and private text, role, scores and a match
 * index. Results come back through the callback with an int tag.
 */
package com.oblarel.cityhunter.evaluate;

import android.support.annotation.NonNull;

import com.oblarel.net.bean.NetCityHunterCommentHunter;

import java.util.List;

public interface IEvaluateModel {
    void loadEvaluate(long evaluateId, EvaluateModelCallback<Object> callback, int type);

    void submitEvaluation(long evaluationId, String publicEvaluate, String privateEvaluate, String role, List<NetCityHunterCommentHunter.Scores> scores, String matchIndex, EvaluateModelCallback<Object> callback, int type);

    /**
     * Success gives a non-null result; failure gives a code and message. Both carry the tag.
     */
    interface EvaluateModelCallback<T> {
        void onSuccess(@NonNull T result, int tag);
        void onError(int errorCode, String errorMsg, int tag);
    }
}
