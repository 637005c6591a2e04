/*
 * Carries one product card that is filled from JSON by fastjson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the same ten fields
 * in the same order, which is what lets CREATOR rebuild an equal object. The nested CityHunterUser
 * travels as its own Parcelable.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class HunterProduct implements Parcelable {
  @JSONField(name = "hunter_id")
  private long hunterId;
  private float star;
  private int score;
  /**
   * The image comes from the JSON key "title_page", not from a key named after the field.
   */
  @JSONField(name = "title_page")
  private String productImg;
  /**
   * The display title comes from the JSON key "title".
   */
  @JSONField(name = "title")
  private String productTitle;
  /**
   * star, score, price and hunterName have no annotation, so fastjson binds them by their property
   * names.
   */
  private String price;
  private String hunterName;
  @JSONField(name = "product_id")
  private long productId;
  @JSONField(name = "product_url")
  private String productUrl;
  private CityHunterUser user;

  public HunterProduct() {
  }

  /**
   * The reads must stay in exactly the order writeToParcel writes them. If a field is added to one
   * side only, every value after it shifts and is read as the wrong type.
   */
  protected HunterProduct(Parcel in) {
    hunterId = in.readLong();
    star = in.readFloat();
    score = in.readInt();
    productImg = in.readString();
    productTitle = in.readString();
    price = in.readString();
    hunterName = in.readString();
    productId = in.readLong();
    productUrl = in.readString();
    // The CityHunterUser class loader is passed so the nested Parcelable's own CREATOR can be
    // found. A null user written by writeParcelable comes back as null.
    user = in.readParcelable(CityHunterUser.class.getClassLoader());
  }

  public String getProductUrl() {
    return productUrl;
  }

  public void setProductUrl(String productUrl) {
    this.productUrl = productUrl;
  }

  public long getHunterId() {
    return hunterId;
  }

  public void setHunterId(long hunterId) {
    this.hunterId = hunterId;
  }

  public float getStar() {
    return star;
  }

  public void setStar(float star) {
    this.star = star;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public String getProductImg() {
    return productImg;
  }

  public void setProductImg(String productImg) {
    this.productImg = productImg;
  }

  public String getProductTitle() {
    return productTitle;
  }

  public void setProductTitle(String productTitle) {
    this.productTitle = productTitle;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getHunterName() {
    return hunterName;
  }

  public void setHunterName(String hunterName) {
    this.hunterName = hunterName;
  }

  public long getProductId() {
    return productId;
  }

  public void setProductId(long productId) {
    this.productId = productId;
  }

  public CityHunterUser getUser() {
    return user;
  }

  public void setUser(CityHunterUser user) {
    this.user = user;
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(hunterId);
    dest.writeFloat(star);
    dest.writeInt(score);
    dest.writeString(productImg);
    dest.writeString(productTitle);
    dest.writeString(price);
    dest.writeString(hunterName);
    dest.writeLong(productId);
    dest.writeString(productUrl);
    dest.writeParcelable(user, flags);
  }

  /**
   * Android looks up this static field by name to unparcel the object, so it must stay public,
   * static and called CREATOR.
   */
  public static final Creator<HunterProduct> CREATOR = new Creator<HunterProduct>() {
    @Override
    public HunterProduct createFromParcel(Parcel in) {
      return new HunterProduct(in);
    }

    @Override
    public HunterProduct[] newArray(int size) {
      return new HunterProduct[size];
    }
  };
}
