/*
 * Comment item with ids for itself, a product, an order and a POI, plus a POI category and product
 * title, reporting type 12. Its setPrivateComment keeps the note in its own privateComment2 field,
 * so the privateComment field of CommentItem stays unset for these items.
 */
package com.oblarel.view;

public class CommentReceivedOrSended extends CommentItem {
    /**
     * id and poiId are write-only here; no getters read them.
     */
    private long id;

    private long productId;
    private long orderId;
    private long poiId;
    private String privateComment2;
    private int poiCategoryId;
    private String productTitle;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    @Override
    public void setPrivateComment(String privateComment2) {
        this.privateComment2 = privateComment2;
    }

    public int getPoiCategoryId() {
        return poiCategoryId;
    }

    public void setPoiCategoryId(int poiCategoryId) {
        this.poiCategoryId = poiCategoryId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }


    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getType() {
        return 12;
    }
}
