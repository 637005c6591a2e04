/*
 * Holds two string lists, hot search words and tags, each read through its getter.
 */
package com.oblarel.net.bean;

import java.util.List;

public class HotSearchTagResult {
    public List<String> hot_word_list;
    public List<String> tag_list;

    public List<String> getHot_word_list() {
        return hot_word_list;
    }

    public List<String> getTag_list() {
        return tag_list;
    }
}
