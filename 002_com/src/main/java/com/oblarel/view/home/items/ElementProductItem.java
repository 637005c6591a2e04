/*
 * Plain holder for one product entry: title, image, id, sell flag and two price strings, with
 * setters only and a toString that prints every field.
 */
package com.oblarel.view.home.items;

public class ElementProductItem {

    private String title;
    private String imgUrl;
    /**
     * A primitive long, so it reads 0 until setProductId is called.
     */
    private long productId;
    private boolean canSell;
    //原价
    private String price;
    //折价
    private String discountPrice;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setCanSell(boolean canSell) {
        this.canSell = canSell;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while the id and flag print bare, so a null
        // title prints as null inside quotes.
        return "ElementProductItem{" +
                "title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", productId=" + productId +
                ", canSell=" + canSell +
                ", price='" + price + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                '}';
    }
}
