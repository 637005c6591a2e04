/*
 * Pairs an int type tag with an untyped payload; callers must cast data according to type.
 */
package com.oblarel.bean;

public class DestinationSearchResultItem {
	private int type;
	private Object data;
	
	public DestinationSearchResultItem(int type, Object data){
		this.type = type;
		this.data = data;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setData(Object mData) {
		this.data = mData;
	}
	
}
