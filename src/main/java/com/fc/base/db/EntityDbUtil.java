/*
 * Maps entity objects to and from SQLite rows by reflection and keeps the content URIs for each
 * table. registerTable stores a notifying URI, a non-notifying URI and a matcher entry per class,
 * and getUri reads the URIs back. getSqlType picks the column type at table creation,
 * toContentValues turns an entity's fields into ContentValues for writing, and fromCursor fills an
 * entity from the current cursor row. All three must agree on column names, including the
 * ClassName_field prefix used for nested objects.
 */
package com.fc.base.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Date;
import java.util.List;

public class EntityDbUtil {
	
	/**
	 * Looks up the entry under the hash of the class's simple name, the same key registerTable
	 * uses, so two classes with the same simple name share one entry. A null type yields null.
	 */
	public static Uri getUri(Class<?> type, boolean notify){
		Uri uri = null;
		if(type == null){
			return uri;
		}
		if(notify){
			uri = UriRegistry.notifyUris.get(type.getSimpleName().hashCode());
		}else{
			uri = UriRegistry.noNotifyUris.get(type.getSimpleName().hashCode());
		}
		return uri;
	}
	/**
	 * Any type it does not map returns an empty string, which DbOpenHelper treats as a nested
	 * object to flatten. Date matches isIntType and therefore becomes INTEGER, and booleans are
	 * INTEGER too.
	 */
	public static final String getSqlType(Field field){
		String type = "";
		Class<?> fieldType = field.getType();
		if(isStringType(fieldType)||isIntentType(fieldType)){
			type = "TEXT";
		}else if(isIntType(fieldType)||isLongType(fieldType)||isShortType(fieldType)){
			type = "INTEGER";
		}else if(isBooleanType(fieldType)){
			type = "INTEGER";
		}else if(isDecimalType(fieldType)){
			type = "REAL";
		}else if(isListType(fieldType)||isBlobType(fieldType)){
			type = "BLOB";
		}
		return type;
	}
	
	/**
	 * Null fields, and fields that are not exactly public, are skipped, so a null nested object
	 * adds no columns at all.
	 */
	public static void toContentValues(Object entity,ContentValues values,boolean parentNested)throws Exception{
		Field[] fields = entity.getClass().getFields();
		for (Field field : fields) {
			Object value = field.get(entity);
			int modifiers = field.getModifiers();
			if(modifiers != Modifier.PUBLIC||value == null){
				continue;
			}
			Class<?> fieldType = field.getType();
			String columnName = null;
			if(parentNested){
				columnName = entity.getClass().getSimpleName() + "_" + field.getName();
			}else{
				columnName = field.getName();
			}
			if(isStringType(fieldType)||isIntentType(fieldType)){
				// An Intent is stored as its toUri(0) string, and fromCursor rebuilds it with
				// Intent.parseUri.
				values.put(columnName, isIntentType(fieldType)?((Intent)value).toUri(0):String.valueOf(value));
			}else if(isListType(fieldType)){
				if(value!=null){
					values.put(columnName, serialize(value));
				}
			}else if(isBlobType(fieldType)){
				if(value!=null){
					values.put(columnName, (byte[])value);
				}
			}else if(fieldType.equals(Date.class)){
				values.put(columnName, ((Date)value).getTime());
			}else if(isIntType(fieldType)){
				// Each value goes through String.valueOf and is parsed again, which gives the
				// boxed type that the matching ContentValues.put overload takes.
				values.put(columnName, Integer.parseInt(String.valueOf(value)));
			}else if(isLongType(fieldType)){
				values.put(columnName, Long.parseLong(String.valueOf(value)));
			}else if(isShortType(fieldType)){
				values.put(columnName, Short.parseShort(String.valueOf(value)));
			}else if(isBooleanType(fieldType)){
				values.put(columnName, Boolean.parseBoolean(String.valueOf(value)));
			}else if(isDecimalType(fieldType)){
				values.put(columnName, Double.valueOf(String.valueOf(value)));
			}else{
				// Any other type is treated as a nested entity. Its public fields are written with
				// a prefix taken from the value's runtime class, so an Address value with city
				// writes Address_city.
				toContentValues(value,values,true);
			}
		}
		
	}
	public static boolean isBooleanType(Class<?> type){
		if(type.equals(Boolean.TYPE)||type.equals(Boolean.class)){
			return true;
		}
		return false;
	}
	public static boolean isIntType(Class<?> type){
		if(type.equals(Integer.TYPE)||type.equals(Integer.class)){
			return true;
		}
		// Date maps to INTEGER too; it is stored as its milliseconds.
		if(type.equals(Date.class)){
			return true;
		}
		return false;
	}
	public static boolean isLongType(Class<?> type){
		if(type.equals(Long.TYPE)||type.equals(Long.class)){
			return true;
		}
		return false;
	}
	public static boolean isShortType(Class<?> type){
		if(type.equals(Short.TYPE)||type.equals(Short.class)){
			return true;
		}
		return false;
	}
	public static boolean isDecimalType(Class<?> type){
		if(type.equals(Double.TYPE)||type.equals(Double.class)){
			return true;
		}
		if(type.equals(Float.TYPE)||type.equals(Float.class)){
			return true;
		}
		return false;
	}
	public static boolean isStringType(Class<?> type){
		if(type.equals(String.class)){
			return true;
		}
		if(type.equals(CharSequence.class)){
			return true;
		}
		return false;
	}
	/**
	 * Matches only fields declared exactly as List; a field declared as ArrayList fails this check
	 * and is handled as a nested object.
	 */
	public static boolean isListType(Class<?> type){
		return List.class.equals(type);
	}
	public static boolean isBlobType(Class<?> type){
		return byte[].class.equals(type);
	}
	public static boolean isIntentType(Class<?> type){
		return type.equals(Intent.class);
	}
	/**
	 * Reads the cursor's current row, and a column missing from the cursor (index -1) leaves its
	 * field unchanged. Nested column names come from the declared field type here, so they match
	 * toContentValues only when the value's runtime class equals that declared type.
	 */
	public static void fromCursor(Cursor cursor, Object entity, Class<?> type,
			boolean parentNested)throws Exception {
		Field[] fields = type.getFields();
		for(Field field:fields){
			int modifiers = field.getModifiers();
			if(modifiers != Modifier.PUBLIC){
				continue;
			}
			String columnName;
			if(parentNested){
				columnName = type.getSimpleName()+"_"+field.getName();
			}else{
				columnName = field.getName();
			}
			int columnIndex = cursor.getColumnIndex(columnName);
			Class<?> fieldType = field.getType();
			if(isStringType(fieldType)||isIntentType(fieldType)){
				if(columnIndex>-1){
					String text = cursor.getString(columnIndex);
					field.set(entity, isIntentType(fieldType)&&text!=null?Intent.parseUri(text, 0):text);
				}
			}else if(isListType(fieldType)){
				if(columnIndex>-1){
					byte[] bytes = cursor.getBlob(columnIndex);
					// A null or empty blob leaves the field as it was instead of setting it to
					// null.
					if(bytes!=null&&bytes.length>0){
						field.set(entity, deserialize(bytes));
					}
				}
			}else if(isBlobType(fieldType)){
				if(columnIndex>-1){
					byte[] bytes = cursor.getBlob(columnIndex);
					if(bytes!=null&&bytes.length>0){
						field.set(entity, bytes);
					}
				}
			}else if(fieldType.equals(Date.class)){
				if(columnIndex>-1){
					field.set(entity, new Date(cursor.getLong(columnIndex)));
				}
			}else if(isIntType(fieldType)){
				if(columnIndex>-1){
					field.set(entity, cursor.getInt(columnIndex));
				}
			}else if(isLongType(fieldType)){
				if(columnIndex>-1){
					field.set(entity, cursor.getLong(columnIndex));
				}
			}else if(isShortType(fieldType)){
				if(columnIndex>-1){
					field.set(entity, cursor.getShort(columnIndex));
				}
			}else if(isBooleanType(fieldType)){
				if(columnIndex>-1){
					// SQLite keeps booleans as 0 or 1, so only the value 1 reads back as true.
					field.set(entity, cursor.getInt(columnIndex)==1);
				}
			}else if(isDecimalType(fieldType)){
				if(columnIndex>-1){
					if(fieldType.equals(Float.TYPE)||fieldType.equals(Float.class)){
						field.set(entity, cursor.getFloat(columnIndex));
					}else{
						field.set(entity, cursor.getDouble(columnIndex));
					}
				}
			}else{
				// A nested type needs a public no-argument constructor for newInstance. The new
				// object is filled from the prefixed columns and is always assigned, even when
				// none of those columns exist in the cursor.
				Object newInstance = fieldType.newInstance();
				fromCursor(cursor,newInstance,fieldType,true);
				field.set(entity, newInstance);
			}
		}
	}
	private static Object deserialize(byte[] bytes)throws Exception{
		// Reads one Java-serialized object, the reverse of serialize.
		ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		return stream.readObject();
	}
	/**
	 * Writes the value with Java serialization. If writing throws, for example on an element that
	 * is not serializable, the exception is dropped and null is returned.
	 */
	private static byte[] serialize(Object entity){
		byte[] bytes = null;
		ByteArrayOutputStream outputStream = null;
		ObjectOutputStream out = null;
		try {
			outputStream = new ByteArrayOutputStream();
			out = new ObjectOutputStream(outputStream);
			out.writeObject(entity);
			bytes = outputStream.toByteArray();
		} catch (Exception e) {
		}finally{
			try{
				if(outputStream!=null){outputStream.close();}
				if(out!=null){out.close();}
			}catch(Exception ex){}
		}
		return bytes;
	}
	public static void registerTable(String authority,Class<?> cls,int id){
		String tableName = cls.getSimpleName();
		// Builds baseUriPrefix, then the authority, a slash and the table name, and adds
		// notify=true or notify=false as the query; authority a.b and class Msg give
		// a.b/Msg?notify=true after the prefix.
		String uriString = UriRegistry.baseUriPrefix+authority+"/"+tableName;
		Uri notifyUri = Uri.parse(uriString+"?"+"notify"+"=true");
		Uri noNotifyUri = Uri.parse(uriString+"?"+"notify"+"=false");
		
		UriRegistry.notifyUris.put(tableName.hashCode(), notifyUri);
		UriRegistry.noNotifyUris.put(tableName.hashCode(), noNotifyUri);
		// The matcher maps authority plus table name to the caller's id, while both URIs are
		// stored under the name's hash for getUri.
		UriRegistry.uriMatcher.addURI(authority, tableName, id);
	}
}
