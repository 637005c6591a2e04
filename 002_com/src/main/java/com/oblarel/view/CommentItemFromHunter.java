/*
 * Comment item that also carries an order id, a product id and a product title, and reports type
 * 11 instead of the base class's 5.
 */
package com.oblarel.view;

public class CommentItemFromHunter extends CommentItem {

    private long orderId;
    private long productId;
    private String productTitle;



    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    @Override
    public int getType() {
        return 11;
    }
}
