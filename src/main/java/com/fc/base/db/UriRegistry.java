package com.fc.base.db;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UriRegistry {

	/**
	 * Starts with no patterns, so every Uri gives NO_MATCH until entries are added.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	public static final SparseArray<Uri> notifyUris = new SparseArray<Uri>();

	public static final SparseArray<Uri> noNotifyUris = new SparseArray<Uri>();

	/** 用来保存需要管理的Entity表-class **/
	public static final List<Class<?>> tableClasses = new ArrayList<Class<?>>();

	/** 用来保存需要管理的类-class对应的Code **/
	public static final HashMap<Class<?>, Integer> classCodes = new HashMap<Class<?>, Integer>();

	/** Uri的前缀 **/
	public static final String baseUriPrefix = ContentResolver.SCHEME_CONTENT
			+ ':' + '/' + '/';
	
}
