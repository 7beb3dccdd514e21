/*
 * Chooses which view to build: true gives a new GameHistoryView and false a new MyDollsFragment,
 * both as BaseView. Each call creates a fresh instance and nothing is cached.
 */
package com.elnoro.zhuawawa.ui.fragments.factory;

import android.content.Context;
import android.util.Log;

import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.ui.fragments.wallet.GameHistoryView;
import com.elnoro.zhuawawa.ui.fragments.wallet.MyDollsFragment;

public class CategoryTypeFactory {
	
	public BaseView createCategoryType(Context context, boolean isSecondLevel) {
		BaseView categoryType = null;
		if (isSecondLevel) {
			Log.i("ICategoryTypeFactory", "getCategoryType--ToSecondLevel");
			categoryType = new GameHistoryView(context);
		} else {
			categoryType = new MyDollsFragment(context);
		}
		return categoryType;
	}

}
