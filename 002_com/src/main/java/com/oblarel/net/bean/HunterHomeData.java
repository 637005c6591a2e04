package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the home element list. The list starts empty, so callers can iterate without a null check
 * unless setElements(null) is called.
 */
public class HunterHomeData {

    @JSONField(name = "elements")
    private List<HunterHomeElement> elements;

    public HunterHomeData() {
        elements = new ArrayList<>();
    }

    public List<HunterHomeElement> getElements() {
        return elements;
    }

    public void setElements(List<HunterHomeElement> elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        return "HunterHomeData{" + "elements=" + elements + '}';
    }
}
