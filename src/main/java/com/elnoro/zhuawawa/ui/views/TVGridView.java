/*
 * GridView that measures itself to the full height of all its rows rather than a limited viewport.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TVGridView extends GridView {

	public TVGridView(Context context) {
		this(context, null);
	}

	public TVGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TVGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按全部内容的高度测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
