/*
 * Base activity that sets a font scale from the screen width, plays background music while
 * resumed, releases sound when paused, and closes itself when the network drops. onStart checks
 * for a network and registers a receiver for Wi-Fi and connectivity broadcasts, and onStop
 * unregisters it. When a broadcast reports no connection, the receiver posts a DISCONNECT message
 * for five seconds later. Only onStop or a newer disconnect broadcast removes that message; if it
 * runs, the handler shows a toast and finishes the activity.
 */
package com.elnoro.zhuawawa.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elnoro.chat.DebugLog;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.SoundManager;

public class FcActivity extends Activity{
	/**
	 * Message code for the delayed close, used both to post the message and to remove it.
	 */
	private final int DISCONNECT = 99;
	private NetworkConnectChangedReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs inside onCreate, so the font scale is in place before anything a subclass does
		// after calling super.onCreate.
		contentBefore();
		mReceiver = new NetworkConnectChangedReceiver();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("FcActivity  onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		playBgm();
	}

	protected void playBgm(){
		SoundManager.getInstance().playBgm1(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.log("FcActivity  onPause");
		SoundManager.getInstance().release();
	}

	private void contentBefore() {
		Resources resources = this.getResources();
		Configuration configuration = new Configuration();
		// Only a width of exactly 1280 keeps scale 1; any other width, larger or smaller, gets
		// 0.77.
		if (ElnoroApplication.screenWidth == 1280) {
			configuration.fontScale = 1f;
		} else {
			configuration.fontScale = 0.77f;
		}
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}


	/**
	 * Records whether mReceiver is registered, so onStop unregisters it at most once per onStart.
	 */
	private boolean isRegist = false;
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// After the toast and finish, execution goes on and the receiver is still registered, and
		// the later onStop undoes that.
		if (!hasNetWorkConnection(this)) {
			Toast.makeText(this, R.string.network_disconnection, Toast.LENGTH_LONG).show();
			DebugLog.log("FcActivity  onStart finish");
			finish();
		}
		this.registerReceiver(mReceiver, filter);
		isRegist = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log("FcActivity  onStop");
		// Drops a pending close so a disconnect seen earlier cannot finish the activity after it
		// has stopped.
		handler.removeMessages(DISCONNECT);
		if(isRegist) {
			this.unregisterReceiver(mReceiver);
			isRegist = false;
		}
	}

	/**
	 * 检测是否有可用网络
	 * */
	public final boolean hasNetWorkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Acts only on CONNECTIVITY_ACTION, so the Wi-Fi broadcasts also in the filter fall through. A
	 * connected, available Wi-Fi or mobile network is only logged.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(info != null) {
					if (NetworkInfo.State.CONNECTED==info.getState() && info.isAvailable()) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType()  == ConnectivityManager.TYPE_MOBILE) {
							//网络连接成功时我们要干的活
							DebugLog.log("FcActivity onReceive isConnected+++++++++++");
						}
					} else {
						//网络未连接时我们要干的活
						DebugLog.log("FcActivity onReceive disConnected+++++++++++");
						// Removing first keeps one close pending at most, so each new disconnect
						// restarts the five-second wait.
						handler.removeMessages(DISCONNECT);
						handler.sendEmptyMessageDelayed(DISCONNECT, 5000L);
					}
				}
			}
		}

	}

	/**
	 * Handles messages on the looper of the thread that built the activity and finishes the outer
	 * instance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DISCONNECT:
					Toast.makeText(FcActivity.this, getString(R.string.network_disconnection), Toast.LENGTH_LONG).show();
					DebugLog.log("FcActivity  handler finish");
					handler.removeMessages(DISCONNECT);
					finish();
					break;
				default:
					break;
			}
		}
	};

}
