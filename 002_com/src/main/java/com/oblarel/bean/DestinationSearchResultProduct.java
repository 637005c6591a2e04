/*
 * Wraps a list of ProductData that starts empty and grows through add.
 */
package com.oblarel.bean;

import com.oblarel.net.bean.ProductData;

import java.util.ArrayList;
import java.util.List;

public class DestinationSearchResultProduct {
	private List<ProductData> productList;

	public DestinationSearchResultProduct() {
		productList = new ArrayList<>();
	}

	public List<ProductData> getProductList() {
		return productList;
	}

	/**
	 * This keeps the caller's list itself, so add then writes into that list; a null list makes
	 * add throw.
	 */
	public void setList(List<ProductData> list) {
		productList = list;
	}

	public void add(ProductData data) {
		productList.add(data);
	}
}
