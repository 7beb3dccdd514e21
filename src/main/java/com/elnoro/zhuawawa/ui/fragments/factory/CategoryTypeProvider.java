package com.elnoro.zhuawawa.ui.fragments.factory;

import android.content.Context;

import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.ui.fragments.wallet.CoinsFragment;
import com.elnoro.zhuawawa.ui.fragments.wallet.RechargeBillsFragment;

/**
 * True gives the RechargeBillsFragment and false the CoinsFragment view. Nothing is cached between
 * calls.
 */
public class CategoryTypeProvider{
	
	public BaseView createCategoryType(Context context, boolean isSecondLevel) {
		BaseView categoryType =null;
		if(isSecondLevel){
			categoryType = new RechargeBillsFragment(context);
		}else{
			categoryType = new CoinsFragment(context);
		}
		return categoryType;
	}
	
}
