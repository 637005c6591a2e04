/*
 * Plain data holder for one spot comment: an id, the content text, the time as a string and the
 * posting NetUser, each with a getter and setter and no checks.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetUser;

public class SpotCommentBean {

	private String id;
	private String content;
	private String time;
	private NetUser netUser;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public NetUser getNetUser() {
		return netUser;
	}
	public void setNetUser(NetUser netUser) {
		this.netUser = netUser;
	}

}
