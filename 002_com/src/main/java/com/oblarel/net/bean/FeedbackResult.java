/*
 * Wraps one success flag, false unless the answer sets it true.
 */
package com.oblarel.net.bean;

public class FeedbackResult {
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
