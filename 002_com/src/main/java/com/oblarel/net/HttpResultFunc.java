/*
 * RxJava mapping step that unwraps an HttpResult into its data and throws ApiException whenever
 * status is not 0.
 */
package com.oblarel.net;

import rx.functions.Func1;

public class HttpResultFunc<T> implements Func1<HttpResult<T>, T>{
    @Override
    public T call(HttpResult<T> httpResult) {
        if(httpResult.getStatus() != 0){
            throw new ApiException(httpResult.getMessage());
        }

        return httpResult.getData();
    }
}
