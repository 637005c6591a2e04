/*
 * A generic page of items of type T, starting empty, with a nullable Long next_start.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetListBase<T> {

    public Long next_start;
    public ArrayList<T> items = new ArrayList<>();

}
