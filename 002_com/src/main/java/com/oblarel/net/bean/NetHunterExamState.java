/*
 * Holds whether an exam is finished and its exam_url string.
 */
package com.oblarel.net.bean;

public class NetHunterExamState {
    public boolean finished;
    public String exam_url;
}
