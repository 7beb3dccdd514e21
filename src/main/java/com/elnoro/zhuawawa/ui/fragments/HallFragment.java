/*
 * Runs the hall page: a scrolling notice banner, two ad images and a grid of rooms, fed by a
 * HomeListPresenter that reports back through onRoomList, onSpecialList and onNoticeList. Rooms
 * load when the view is created and on refresh; specials and notices load on each resume. The key
 * handling treats the grid as three columns wide, and curPosition with roomCount steer
 * remote-control focus between the ads, the grid and HomeActivity's home icon while keeping the
 * ScrollView in step. Clicking an ad opens WebViewActivity with that special's id and the login
 * token; clicking a room opens PlayActivity with its ids unless CountManager's mode is 3.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.callback.ListCallbacks;
import com.elnoro.zhuawawa.presenter.HomeListPresenter;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;
import com.elnoro.zhuawawa.ui.adapter.HotDollsAdapter;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;

/***
 *游戏中心主界面
 *
 */

public class HallFragment extends BaseFragment implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemSelectedListener,
		ListCallbacks.ListDataListener {

	/**
	 * Holds the notice banner; onRelease hides it, and refresh and the notice runnables show it
	 * again.
	 */
	public LinearLayout adLayout;
	private ScrollTextView msgView;

	private TextView labelView;
	private ImageView adLeftImage;
	private ImageView adRightImage;

	private GridView hotDollsGrid;

	private HotDollsAdapter hotDollsAdapter;

	private HomeListPresenter presenter;

	/**
	 * Last selected grid position, set in onItemSelected and reset to 0 when LEFT leaves the grid;
	 * the key handlers take its row as curPosition / 3 and its column as curPosition % 3.
	 */
	private int curPosition;
	private RoomListBean roomList;
	private ScrollView scrollView;
	private String logTag = "HallFragment";

	/**
	 * Index 0 backs the left ad and index 1 the right ad in onClick; null until the first
	 * onSpecialList.
	 */
	private ArrayList<SpecialBean> specials;
	/**
	 * Replaced as a whole by onNoticeList; noticeIndex points into it.
	 */
	private ArrayList<String> notices;
	private int noticeIndex = 0;
	/**
	 * Size of the last room list; 0 until onRoomList delivers one.
	 */
	private int roomCount;

	private ScrollTextView.ScrollCallback scrollCallback = new ScrollTextView.ScrollCallback() {
		@Override
		public void onScrollStart() {

		}

		@Override
		public void onScrollLoop() {
			// Cycles through the notices. With 3 notices the index goes 0, 1, 2, 0. The list is
			// read once, as a reload may replace it; an empty one keeps the current text.
			final ArrayList<String> current = notices;
			if (current.isEmpty()) {
				return;
			}
			noticeIndex++;

			if (noticeIndex >= current.size()) {
				noticeIndex = 0;
			}
			// runOnUiThread runs the swap on the UI thread, directly if already there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The banner is hidden while the text is swapped and restarted, then shown
					// again.
					adLayout.setVisibility(View.INVISIBLE);
					msgView.stopScroll();
					msgView.setText(current.get(noticeIndex));
					msgView.startScroll();
					// 免闪的问题解决：
					adLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	/**
	 * Main-looper handler used only to delay the first notice display; it handles no messages.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag, "onCreate");
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		Log.i(logTag, "onCreateView");
		return inflater.inflate(R.layout.fragment_hall_layout, container,
				false);
	}

	@Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		Log.i(logTag, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		bindListeners();

		// The presenter is created here, so onResume and refresh depend on onViewCreated having
		// run first.
		presenter = new HomeListPresenter(getActivity(), this);
		presenter.loadRooms();

	}

	@Override
	public void onResume() {
		Log.i(logTag, "onResume");
		// Specials and notices reload on every resume, while rooms load only at view creation and
		// in refresh.
		presenter.loadSpecials();
		presenter.loadNotices();

		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(logTag, "onPause");
		super.onPause();
	}

	private void initViews(View view) {
		adLayout = (LinearLayout) view.findViewById(R.id.ad_ll);
		msgView = (ScrollTextView) view.findViewById(R.id.msg_tv);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		labelView = (TextView) view.findViewById(R.id.lable_tv);
		adLeftImage = (ImageView) view.findViewById(R.id.ad_left_img);

		adRightImage = (ImageView) view.findViewById(R.id.ad_right_img);

		hotDollsGrid = (GridView) view.findViewById(R.id.hot_dolls_gv);
		hotDollsGrid.setFocusable(false);
		hotDollsAdapter = new HotDollsAdapter(getActivity());

		hotDollsGrid.setAdapter(hotDollsAdapter);
	}

	private void bindListeners() {
		msgView.setScrollCallback(scrollCallback);

		adLeftImage.setOnClickListener(this);
		adRightImage.setOnClickListener(this);

		hotDollsGrid.setOnItemClickListener(this);
		hotDollsGrid.setOnItemSelectedListener(this);

	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		Log.i(logTag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.i(logTag, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the banner animation once the page is no longer visible.
		msgView.stopScroll();
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.ad_left_img: {
			// The left ad needs at least one special, the right ad at least two; a special with an
			// empty id opens nothing.
			if (specials != null && specials.size() > 0) {
				if (!TextUtils.isEmpty(specials.get(0).specialid)) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					LogUtil.log("HallFragment ad_left_img id ==" + specials.get(0).specialid);
					intent.putExtra("id", specials.get(0).specialid);
					intent.putExtra("token", WXloginDoBean.getInstance().token);
					startActivity(intent);
				}
			}
		}
			break;
		case R.id.ad_right_img:
			if (specials != null && specials.size() > 1) {
				if (!TextUtils.isEmpty(specials.get(1).specialid)) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					LogUtil.log("HallFragment ad_right_img id ==" + specials.get(1).specialid);
					intent.putExtra("id", specials.get(1).specialid);
					intent.putExtra("token", WXloginDoBean.getInstance().token);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Mode 3 shows a toast and opens nothing; mode 2 shows a different toast and still opens
		// the room. The position indexes roomList directly, matching the order the adapter
		// received in onRoomList.
		if (CountManager.getInstance().getMode() == 3) {

			Toast.makeText(
					getActivity(),
					getActivity()
							.getString(R.string.scavenging_landing),
					Toast.LENGTH_LONG).show();
		} else {
			if (CountManager.getInstance().getMode() == 2) {

				Toast.makeText(getActivity(),
						R.string.landing, Toast.LENGTH_LONG).show();
			}
			RoomBean roomBean = roomList.roomBeans.get(position);
			LogUtil.log("HallFragment  onItemClick hostid ==" + roomBean.hostid);
			LogUtil.log("HallFragment  onItemClick roomid ==" + roomBean.roomid);
			LogUtil.log("HallFragment  onItemClick roomid ==" + roomBean.vm_roomid);

			Intent intent = new Intent(getActivity(), PlayActivity.class);
			intent.putExtra("hostid", roomBean.hostid);
			intent.putExtra("roomid", roomBean.roomid);
			intent.putExtra("vm_roomid", roomBean.vm_roomid);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onItemSelected(android.widget.AdapterView<?> parent,
			android.view.View view, int position, long id) {

		LogUtil.log("HallFragment curPosition==" + curPosition);
		// Moving from the second row (positions 3 to 5) back to the first (0 to 2) scrolls the
		// page to y 260; 4 to 1 triggers it, 7 to 4 does not.
		if (curPosition / 3 == 1 && position / 3 == 0) {
			scrollView.smoothScrollTo(0, 260);
		}
		LogUtil.log("HallFragment Position==" + position);
		curPosition = position;
		// Reaching the last row scrolls the page to the bottom; with 8 rooms the last row is (8 -
		// 1) / 3 = 2, so positions 6 and 7 trigger it.
		if (curPosition / 3 == (roomCount - 1) / 3) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}

	}

	@Override
	public void onNothingSelected(android.widget.AdapterView<?> parent) {
	}

	@Override
	public void onShow() {
		hotDollsGrid.setFocusable(true);
		// The grid becomes focusable, and the left ad's focus request is posted so it applies once
		// the view is ready.
		adLeftImage.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.log("onKeyRight_______curPosition==" + curPosition);
				adLeftImage.requestFocus();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		LogUtil.log("HallFragment onKeyDown ");

		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
			LogUtil.log("hostDollsGv.isFocused()==" + hotDollsGrid.isFocused());
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
			// LEFT from the first column or from the left ad leaves for HomeActivity's homeIcon
			// view; the grid becomes unfocusable again and curPosition resets, so the next entry
			// starts from the ads.
			if ((hotDollsGrid.isFocused()
					&& curPosition % 3 == 0)
					|| adLeftImage.isFocused()) {
				((HomeActivity) getActivity()).homeIcon.getView().requestFocus();
				curPosition = 0;
				hotDollsGrid.setFocusable(false);
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyEvent(android.view.KeyEvent event) {
		// Only ACTION_DOWN events are inspected; returning true consumes the key, otherwise
		// super.onKeyEvent handles it.
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case android.view.KeyEvent.KEYCODE_DPAD_RIGHT: {
				// RIGHT is consumed on the last room and in the right column; positions 2, 5 and 8
				// satisfy (curPosition + 1) % 3 == 0.
				if (hotDollsGrid.isFocused()
						&& (curPosition == roomCount - 1
								|| (curPosition + 1) % 3 == 0)) {
					return true;
				}
				break;
			}
			case android.view.KeyEvent.KEYCODE_DPAD_DOWN: {
				// DOWN is consumed on the last row, found the same way as in onItemSelected.
				if (hotDollsGrid.isFocused() && curPosition / 3 == (roomCount - 1) / 3) {
					return true;
				}

				// From either ad, DOWN makes the grid focusable and enters it at position 0.
				if ((adLeftImage.isFocused())
						|| adRightImage.isFocused()) {
					hotDollsGrid.setFocusable(true);
					hotDollsGrid.requestFocus();
					hotDollsGrid.setSelection(0);
					return true;
				}
				// When the last row holds two items, DOWN from column 2 of the row above it jumps
				// ahead by 2. With 5 rooms, DOWN from position 2 selects 4, since nothing sits at 5.
				if ((curPosition + 1) % 3 == 0 && roomCount % 3 == 2 && curPosition + 3 >= roomCount && hotDollsGrid.isFocused()) {
					hotDollsGrid.setSelection(curPosition + 2);
				}
				break;
			}
			case android.view.KeyEvent.KEYCODE_DPAD_UP: {
				// roomCount / 3 == 0 means fewer than three rooms, so a single row, and UP from
				// the grid goes to the left ad.
				if (hotDollsGrid.isFocused() && roomCount / 3 == 0) {
					adLeftImage.requestFocus();
				}
				break;
			}
			default:
				break;
			}
		}

		return super.onKeyEvent(event);
	}

	@Override
	public void onRoomList(RoomListBean result) {

		LogUtil.log("HallFragment roomListBean ==" + result);
		if (result != null) {
			// With a list, the grid is filled but left unfocusable until DOWN from an ad, and both
			// ads point their next-down focus at it.
			roomCount = result.roomBeans.size();
			roomList = result;
			hotDollsAdapter.setItems(result.roomBeans);
			hotDollsGrid.setFocusable(false);
			adLeftImage.setNextFocusDownId(hotDollsGrid.getId());
			adRightImage.setNextFocusDownId(hotDollsGrid.getId());

		} else {
			LogUtil.log("HallFragment  setNextFocusDownId");
			// With no list, each ad's next-down focus points at itself, so DOWN stays on the ads.
			adLeftImage.setNextFocusDownId(R.id.ad_left_img);
			adRightImage.setNextFocusDownId(R.id.ad_right_img);
		}

	}

	@Override
	public void onSpecialList(SpecialListBean result) {
		LogUtil.log("HallFragment specialListBean ==" + result);
		if (result != null) {
			// A list of any size is stored; onClick checks the size before reading each ad's
			// entry.
			specials = result.specialBeans;

			if (specials != null && specials.size() < 2) {

			}
		}
	}

	@Override
	public void onNoticeList(NoticeListBean result) {
		LogUtil.log("HallFragment noticeListBean ==" + result);
		if (result != null) {
			// Null contents are dropped, so noticeIndex counts only kept strings; contents A,
			// null, B give a list of two.
			ArrayList<NoticeBean> notices = result.noticeBeans;
			final ArrayList<String> contents = new ArrayList<String>();
			for (int i = 0; i < notices.size(); i++) {
				String content = notices.get(i).content;
				if (content != null) {
					contents.add(content);
				}
			}

			this.notices = contents;

			// After the delay the first notice is shown and scrolling starts from index 0; the
			// runnable reads the local contents list, not the field, so a later reload does not
			// change what it shows.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.log("HallFragment showNoticeList startScroll");
					noticeIndex = 0;
					// nothing to scroll when there are no notices
					if (contents.isEmpty()) {
						return;
					}
					msgView.setText(contents.get(noticeIndex));
					msgView.stopScroll();
					msgView.startScroll();
					// 免闪的问题解决：
					adLayout.setVisibility(View.VISIBLE);
				}
			}, 3000);

		}
	}

	@Override
	public void refresh() {
		LogUtil.log("HallFragment refresh");
		// Makes the banner visible again after onRelease hid it, then reloads rooms and notices;
		// specials are not reloaded here.
		adLayout.setVisibility(View.VISIBLE);
		msgView.setVisibility(View.VISIBLE);
		presenter.loadRooms();
		presenter.loadNotices();

	}

	@Override
	public void onRelease() {
		LogUtil.log("HallFragment hide");
		// Stops the banner scrolling and hides it and its layout; refresh undoes this.
		msgView.stopScroll();
		msgView.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
	}

}
