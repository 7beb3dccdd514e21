/*
 * Base fragment that stores a FragmentCallback and gives subclasses empty hooks for showing,
 * refreshing, releasing and input. Each input hook returns false, meaning the event is left
 * unconsumed, so a subclass overrides only the hooks it handles.
 */
package com.elnoro.zhuawawa.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoro.zhuawawa.callback.FragmentCallback;

public class BaseFragment extends Fragment {

	/**
	 * Null until setCallback stores a value.
	 */
	public FragmentCallback callback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	public boolean onKeyDown (int keyCode, android.view.KeyEvent event){
		return false;
	}

	public boolean onKeyUp (int keyCode, android.view.KeyEvent event){
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	};

	public void onShow() {};

	public void refresh() {};

	public void onRelease() {};

	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}



}
