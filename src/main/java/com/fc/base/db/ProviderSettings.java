/*
 * Settings a provider subclass supplies: database name and version, upgrade handling, the entity
 * classes to manage and the authority they are registered under.
 */
package com.fc.base.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface ProviderSettings {
	
	/**数据库名字**/
	public String getDatabaseName();
	
	/**数据库版本**/
	public int getDatabaseVersion();
	
	/**数据库更新后的处理**/
	public Boolean onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion);
	
	
	/**注册需要管理的表-class，在onCreate里调用**/
	public void registerTables(List<Class<?>> tableClasses);
	
	public String getAuthority();
}
