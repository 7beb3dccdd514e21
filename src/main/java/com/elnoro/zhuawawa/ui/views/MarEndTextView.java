/*
 * TextView that switches its ellipsize mode whenever its drawable state changes: selected text
 * scrolls as a marquee, and unselected text is cut with a trailing ellipsis.
 */
package com.elnoro.zhuawawa.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarEndTextView extends TextView {

	public MarEndTextView(Context context) {
		super(context);
	}
	
	public MarEndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarEndTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override 
	protected void drawableStateChanged(){
		super.drawableStateChanged();
		 // Re-evaluated on every drawable state change, so calling setSelected flips the mode.
		 if (isSelected()) {  
             setEllipsize(TextUtils.TruncateAt.MARQUEE); // 只有选中时,才会执行跑马灯  
         } else {  
             setEllipsize(TextUtils.TruncateAt.END);  
         }  
	}
}
