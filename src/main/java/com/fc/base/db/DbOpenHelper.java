/*
 * Creates and upgrades the SQLite schema from the entity classes in UriRegistry.tableClasses,
 * naming each table after its class's simple name. Columns come from reflection over each class's
 * fields, with types from EntityDbUtil.getSqlType. Fields of unmapped types are flattened into
 * prefixed columns of their own class. On upgrade the ProviderSettings hook runs first; only when
 * it returns false are all tables dropped and rebuilt, which discards their rows.
 */
package com.fc.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class DbOpenHelper extends SQLiteOpenHelper{
	private ProviderSettings config;
	public DbOpenHelper(Context context,ProviderSettings config) {
		// Passing the application context means the helper never holds a shorter-lived context;
		// the database name and version come from the settings.
		super(context.getApplicationContext(), config.getDatabaseName(), null, config.getDatabaseVersion());
		this.config = config;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(Class<?> cls:UriRegistry.tableClasses){
			createTable(db, cls);
		}
	}
	
	private void createTable(SQLiteDatabase db,Class<?> cls){
		StringBuffer sql = new StringBuffer();
		String tableName = cls.getSimpleName();
		sql.append("create table if not exists "+tableName+" (");
		appendColumns(cls, sql, false);
		// Every column ends with a comma, so the last one is cut off before closing. For example,
		// class Msg with public long _id and public String text yields: create table if not exists
		// Msg (_id INTEGER primary key autoincrement,text TEXT);
		String script = sql.substring(0,sql.length()-",".length());
		script += ");";
		Log.i("TAG","sql:"+script);
		db.execSQL(script);
	}
	
	private void appendColumns(Class<?> cls,StringBuffer sql,boolean parentNested){
		Field[] fields = cls.getFields();
		for(Field field:fields){
			int modifiers = field.getModifiers();
			// Only fields whose modifiers are exactly public pass this check, so public static or
			// public final fields get no column.
			if(modifiers != Modifier.PUBLIC){
				continue;
			}
			String fieldSqlType = EntityDbUtil.getSqlType(field);
			if(TextUtils.isEmpty(fieldSqlType)){
				//嵌套类型
				appendColumns(field.getType(), sql,true);
				continue;
			}
			String columnName = null;
			if(parentNested){
				// A nested column is prefixed with the nested class's simple name, so field city
				// of class Address becomes Address_city.
				columnName = cls.getSimpleName()+"_"+field.getName();
			}else{
				columnName = field.getName();
			}
			// Only a top-level field named _id becomes the autoincrement key, because a nested one
			// carries a prefix.
			if("_id".equals(columnName)){
				sql.append(columnName+" " + fieldSqlType+" primary key autoincrement,");
			}else{
				sql.append(columnName+" " + fieldSqlType+",");
			}
			
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TAG","onUpgrade00000");
		// Returning true from the settings hook keeps the existing tables as they are.
		boolean onUpgrade = config.onUpgrade(db, oldVersion, newVersion);
		if(onUpgrade == false){
			Log.i("TAG","onUpgradexxxxx");
			for(Class<?> cls:UriRegistry.tableClasses){
				dropTable(db, cls);
				createTable(db, cls);
			}
		}
	}
	
	private void dropTable(SQLiteDatabase db,Class<?> cls){
		StringBuffer sql = new StringBuffer();
		String tableName = cls.getSimpleName();
		sql.append("drop table if exists "+tableName);
		db.execSQL(sql.toString());
	}
}
