/*
 * Plain base class, not an Android view, that gives subclasses default hooks. getView returns
 * null, onKeyDown and onKeyEvent return false to leave events unconsumed, and the lifecycle
 * methods do nothing.
 */
package com.elnoro.zhuawawa.base;

import android.view.KeyEvent;
import android.view.View;

import com.elnoro.zhuawawa.callback.FragmentCallback;
import com.elnoro.zhuawawa.ui.fragments.wallet.MyDollsFragment;

public class BaseView {

	/**
	 * Holds whatever setCallback stored last, and null before that.
	 */
	public FragmentCallback callback;

	public void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	public boolean onKeyDown (int keyCode, android.view.KeyEvent event){
        return false;
    }

	public View getView(){
        return null;
    }

	public void refresh(){

    }

	public void setListener(MyDollsFragment.PageSwitcher pageSwitcher){

    }

	public void onShow(){

    }

	public void onDestroy(){

    }

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }
}
