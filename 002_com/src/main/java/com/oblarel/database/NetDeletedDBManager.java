/*
 * Each manager builds its own NetDatabase helper; the nested Deleted class is empty.
 */
package com.oblarel.database;

import android.content.Context;

/***
 * 已删除网络数据的数据库管理器
 */
public class NetDeletedDBManager {
	private NetDatabase database;
	public NetDeletedDBManager(Context context) {
		database = new NetDatabase(context);
	}
	
	public class Deleted {
	}
}
