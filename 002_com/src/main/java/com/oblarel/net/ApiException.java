/*
 * Unchecked exception that carries a failed result's message and is thrown by HttpResultFunc.
 */
package com.oblarel.net;

/**
 * 自定义异常用于对返回码进行异常处理
 */

public class ApiException extends RuntimeException{
    public ApiException(String resultCode) {
        super(resultCode);
    }
}
