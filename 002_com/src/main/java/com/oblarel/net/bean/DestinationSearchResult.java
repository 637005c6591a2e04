/*
 * Pairs a list of Topic and a list of Product, each exposed by a getter.
 */
package com.oblarel.net.bean;

import java.util.List;

public class DestinationSearchResult {
    public List<Topic> topic;
    public List<Product> product;

    public List<Topic> getTopic() {
        return topic;
    }

    public List<Product> getProduct() {
        return product;
    }
}
