/*
 * Shows the game history list in a view that another page switches to. refresh asks
 * GameHistoryPresenterImpl for data in modes 0 and 4, and otherwise shows a not-logged-in message
 * with an empty list. The presenter is attached with this view, and onResult fills the adapter and
 * sets the no-data layout and the back button's focus path. Back, by key or by button, calls the
 * PageSwitcher with false and 0 and sets backPressed, so onResult drops answers until the next
 * refresh.
 */
package com.elnoro.zhuawawa.ui.fragments.wallet;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseView;
import com.elnoro.zhuawawa.bean.GameHistoryBean;
import com.elnoro.zhuawawa.bean.GameHistoryListBean;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.callback.LiveResultListeners;
import com.elnoro.zhuawawa.presenter.GameHistoryPresenterImpl;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.GameHistoryAdapter;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;

public class GameHistoryView extends BaseView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, LiveResultListeners.LiveResultHandler {

	private View rootView;
	private ListView listView;
	private GameHistoryAdapter adapter;
	private GameHistoryPresenterImpl presenter;
	private LinearLayout noDataLayout;
	private Context context;
	/**
	 * Set through setListener; the back key and the back button both call it, so it must be set
	 * before either is used.
	 */
	private MyDollsFragment.PageSwitcher listener;
	private Button backButton;
	/**
	 * True from a back action until the next refresh; while true, onResult ignores results.
	 */
	private boolean backPressed;
	/**
	 * Together with itemCount, lets onKeyDown detect the last row.
	 */
	private int selectedPosition;
	private int itemCount;
	private boolean initialized;
	private TextView noDataText;

	public GameHistoryView(Context context) {
		Log.i("GameHistory","GameHistory: ");
		this.context = context;
		// Inflated with no parent; getView hands this root to whoever shows the view.
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_game_history_layout,null);
		initViews(rootView);
	}

	private void initViews(View rootView) {
		Log.i("GameHistory","initViews: ");
		listView = rootView.findViewById(R.id.recharge_bills_lv);
		noDataLayout = rootView.findViewById(R.id.no_data_layout);
		backButton = rootView.findViewById(R.id.back_btn);
		backButton.setOnClickListener(backClickListener);
		initialized = true;
		noDataText = rootView.findViewById(R.id.no_data);
		adapter = new GameHistoryAdapter(context);

		listView.setFocusable(true);
		listView.setAdapter(adapter);
		listView.setOnItemSelectedListener(this);
		listView.setOnItemClickListener(this);
		presenter = new GameHistoryPresenterImpl();
		presenter.attach(context, this);
		// Focus is requested from a post, so it runs after the work already queued on the UI
		// thread.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.requestFocus();
			}
		});
	}

	@Override
	public void onShow() {
		listView.requestFocus();
		// setSelection(0) is posted, so it runs after the focus request and any work already
		// queued.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("TAG","onKeyDown222");
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// With no rows, right moves to the back button; otherwise, unless the button has
				// focus, focus returns to the list.
				if (itemCount == 0) {
					backButton.requestFocus();
				} else if (!backButton.isFocused()) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.requestFocus();
						}
					});
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// For example, with five rows and row 4 selected a down press is consumed; with no
				// rows, itemCount - 1 is -1 and nothing is consumed.
				if (listView.isFocused() && selectedPosition == itemCount - 1) {//item选中最后一个的时候不移动
					return true;
				}
				break;
			// Left goes to the activity's baby icon; the cast requires context to be a
			// HomeActivity.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				((HomeActivity)context).babyIcon.getView().requestFocus();
				break;
			case KeyEvent.KEYCODE_BACK://返回键全部返回到我的娃娃
				listener.switchPage(false, 0);
				backPressed = true;
				return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResult(LiveResultBean liveResultBean) {
		if (backPressed) {
			return;
		}
		if (liveResultBean != null) {
			// A non-null result is cast to GameHistoryListBean, and its list size becomes
			// itemCount.
			itemCount = ((GameHistoryListBean)liveResultBean).gameHistoryBeans.size();
			noDataLayout.setVisibility(View.GONE);
			adapter.setRecords(((GameHistoryListBean)liveResultBean).gameHistoryBeans);
			if (itemCount == 0) {
				backButton.requestFocus();
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(context.getString(R.string.no_data));
				// With no rows the back button's down target is itself, so down keeps focus there;
				// with rows it points at the list.
				backButton.setNextFocusDownId(R.id.back_btn);
			} else {
				backButton.setNextFocusDownId(R.id.recharge_bills_lv);
			}
		} else {
			// A null result shows the no-data message without changing the adapter or itemCount.
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(context.getString(R.string.no_data));
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.log("GameHistory onDestroy");
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("GameHistory","onItemClick: position=="+position);

		// Outside mode 0, a click calls callback.onShow.
		if (CountManager.getInstance().getMode() != 0) {
			callback.onShow();
		}
		final GameHistoryBean record = (GameHistoryBean) adapter.getItem(position);
	}



	@Override
	public void setListener(MyDollsFragment.PageSwitcher listener) {
		this.listener = listener;
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_btn:
					// Same as the back key: switch to page false, 0 and stop applying results.
					listener.switchPage(false, 0);
					backPressed = true;
					break;
			}
		}
	};

	@Override
	public void refresh() {

		LogUtil.log("GameHistory refresh rootView ==" + rootView.getVisibility());
		// Only modes 0 and 4 request data; backPressed is cleared first so the answer is applied.
		if (CountManager.getInstance().getMode() == 0||
				CountManager.getInstance().getMode() == 4) {
			noDataLayout.setVisibility(View.GONE);
			backPressed = false;
			presenter.requestData("");
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(context.getString(R.string.no_data_no_login));
			// 清除上次已登录的成功数据
			ArrayList<GameHistoryBean> records = new ArrayList<GameHistoryBean>();
			// itemCount is not reset here, so it still holds the count of the last result.
			adapter.setRecords(records);
		}
	}

}
