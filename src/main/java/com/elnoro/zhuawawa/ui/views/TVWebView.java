/*
 * WebView that logs each scroll change with its new and old coordinates in place of the superclass
 * handler; init runs from every constructor but has an empty body.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elnoro.zhuawawa.util.LogUtil;

public class TVWebView extends WebView {

	public TVWebView(Context context) {
		super(context);
		init(context);
	}

	public TVWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TVWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
	}
	
	@Override 
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
			LogUtil.log("TVWebView onScrollChanged : " + l + "#" + t + "#" + oldl + "#" + oldt);
	}
}
