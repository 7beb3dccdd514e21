/*
 * Shows the user's game records in a list driven by remote-control keys. onCreateView inflates the
 * layout, wires the list listeners, attaches a GameHistoryPresenterImpl and asks for a refresh;
 * the presenter's onResult delivers a GameHistoryListBean whose records fill the adapter and the
 * histories and itemCount fields. selectedPosition tracks the highlighted row so onKeyDown can
 * stop UP and DOWN at the ends of the list, and BACK returns to the baby page. Clicking a record
 * whose state is 1 opens a dialog built around the count of such records; other records show
 * DialogHelper content 1.
 */
package com.elnoro.zhuawawa.ui.fragments;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.GameHistoryBean;
import com.elnoro.zhuawawa.bean.GameHistoryListBean;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.callback.LiveResultListeners;
import com.elnoro.zhuawawa.presenter.GameHistoryPresenterImpl;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.adapter.GameHistoryAdapter;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.DialogHelper;
import com.elnoro.zhuawawa.ui.dialog.GiftOwnedContent;
import com.elnoro.zhuawawa.util.TextUtil;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.ArrayList;

/**
 * 游戏记录界面.
 *
 */

public class GameHistoryFragment extends BaseFragment implements
		android.widget.AdapterView.OnItemSelectedListener,
		LiveResultListeners.LiveResultHandler {

	private ListView historyList;
	private GameHistoryAdapter historyAdapter;
	private GameHistoryPresenterImpl presenter;
	/**
	 * selectedPosition follows onItemSelected; itemCount is the size of the last result and marks
	 * the bottom edge for onKeyDown.
	 */
	private int selectedPosition, itemCount;
	private ArrayList<GameHistoryBean> histories;

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_game_history_layout,
				container, false);
		initViews(root);

		presenter = new GameHistoryPresenterImpl();
		presenter.attach(getActivity(), this);

		this.refresh();

		historyAdapter = new GameHistoryAdapter(getActivity());
		historyList.setAdapter(historyAdapter);

		return root;
	}

	private void initViews(View root) {
		historyList = (ListView) root.findViewById(R.id.recharge_bills_lv);
		historyList.setOnItemSelectedListener(this);
		historyList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent,
							android.view.View view, int position, long id) {

						Log.i("GameHistoryFragment", "initViews--onItemClick");

						GameHistoryBean gameHistoryBean = histories
								.get(position);
						// The dialog is given the count of state-1 records in the whole list, not
						// just the clicked one; states 1, 0, 1 give 2.
						int restCount = countCancellable(histories);
						if (gameHistoryBean.state == 1) {
							DialogBuilder
									.create(getActivity(), R.style.theme_dialog)
									.setContent(new GiftOwnedContent(restCount),
											new DialogContent.ButtonListener() {
												@Override
												public void onNext() {
													Log.i("GameHistoryFragment",
															"onConfirmCalback: 取消邮寄");
												}

												// The dialog's execute button leads to
												// showMailingHelp; its next button only logs.
												@Override
												public void onExecute() {
													showMailingHelp();
												}
											}).show();
						} else {
							DialogHelper.fetchAndShow(getActivity(), 1);
						}
					}
				});
	}

	/**
	 * Counts records with state 1 by a linear scan; an empty list gives 0.
	 */
	private int countCancellable(ArrayList<GameHistoryBean> gameHistoryBeans) {
		int count = 0;
		for (GameHistoryBean giftOwn : gameHistoryBeans) {
			if (1 == giftOwn.state) {
				count++;
			}
		}
		return count;
	}

	private void showMailingHelp() {
		String ticket = "valid";
		if (TextUtil.isNotBlank(ticket)) {
			ToastUtil.showToastWithDuration(getActivity(),
					getString(R.string.mailing_success), Toast.LENGTH_SHORT);
		} else {
			String url = "https://cshall.alipay.com/lab/help_detail.htm?help_id=211765";
			DialogHelper.showWebPage(getActivity(), url, 0);
		}
	}

	@Override
	public void onShow() {
		// Selection is posted so it applies after the list has laid out its rows.
		historyList.post(new Runnable() {
			@Override
			public void run() {
				historyList.setSelection(0);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			((HomeActivity) getActivity()).replaceFragment("baby", null);
			return true;
		case android.view.KeyEvent.KEYCODE_DPAD_UP:
			// Consuming UP on the first row keeps focus from leaving the list upward; at
			// selectedPosition 0 it returns true before super sees the key.
			if (historyList.isFocused() && selectedPosition == 0) {
				return true;
			}
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
			// Likewise for DOWN on the last row: with 4 records itemCount - 1 is 3, so DOWN at
			// position 3 is consumed.
			if (historyList.isFocused() && selectedPosition == itemCount - 1) {
				return true;
			}
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
			((HomeActivity) getActivity()).babyIcon.getView().requestFocus();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemSelected(android.widget.AdapterView<?> parent,
			android.view.View view, int position, long id) {
		selectedPosition = position;
	}

	@Override
	public void onNothingSelected(android.widget.AdapterView<?> parent) {

	}

	@Override
	public void onResult(LiveResultBean result) {
		if (result != null) {
			// The result is cast to GameHistoryListBean; itemCount and histories are set from the
			// same list, so the edge checks and click lookups agree with the adapter.
			itemCount = ((GameHistoryListBean) result).gameHistoryBeans.size();
			histories = ((GameHistoryListBean) result).gameHistoryBeans;
			historyAdapter.setRecords(histories);

			// Focuses the list, then selects the first row once it has laid out.
			historyList.requestFocus();
			historyList.post(new Runnable() {
				@Override
				public void run() {
					historyList.setSelection(0);
				}
			});

		}
	}
}
