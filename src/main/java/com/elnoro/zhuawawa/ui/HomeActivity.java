/*
 * Runs a D-pad driven home screen in which focus on a side menu decides which content fragment
 * fills the R.id.frament container. Each focus gain turns the focused view into a fragment name,
 * fetches that fragment from FragmentFactory, adds it on first use and hides the other fragments
 * recorded in fragmentStack. Start-up loads the background, adds the wx fragment and reports app
 * entry on a worker thread. Depending on CountManager's mode, it either shows the logged-in avatar
 * at once or first runs a server-time request and then a login request as bolts Tasks. Key and
 * touch events go to currentFragment first, and two BACK presses within 2 seconds close the
 * activity.
 */
package com.elnoro.zhuawawa.ui;

import bolts.Continuation;
import bolts.Task;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.callback.FragmentCallback;
import com.elnoro.zhuawawa.callback.Refreshable;
import com.elnoro.zhuawawa.callback.ResultListeners;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.SignBeans;
import com.elnoro.zhuawawa.bean.UpdateBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.presenter.HomeActivityPresenterImpl;
import com.elnoro.zhuawawa.presenter.MultipleDialogPresenter;
import com.elnoro.zhuawawa.presenter.RefreshPresenter;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.session.FlagManager;
import com.elnoro.zhuawawa.session.UpgradeManager;
import com.elnoro.zhuawawa.util.LogUtil;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.FirstChargeDialog;
import com.elnoro.zhuawawa.ui.dialog.SignInDialog;
import com.elnoro.zhuawawa.ui.fragments.FragmentFactory;
import com.elnoro.zhuawawa.ui.fragments.WxFragment;
import com.elnoro.zhuawawa.ui.views.CircleImageView;
import com.elnoro.zhuawawa.ui.views.MenuItemView;
import com.elnoro.zhuawawa.ui.views.MenuLayoutBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements FragmentCallback so hosted fragments can call onShow, onHide and onRelease on this
 * activity; each fragment added here gets this activity through setCallback.
 */
public class HomeActivity extends FcActivity implements FragmentCallback, ResultListeners.ResultHandler {
	private FrameLayout menuContainer;

	public Button focusButton;
	private ImageView userAvatarView;
	private CircleImageView loginAvatar;
	/**
	 * These menu views are assigned in initViews and nowhere else in this class, so they are null
	 * until onCreate has called it.
	 */
	public LinearLayout userButton;
	public MenuItemView homeIcon;
	public MenuItemView rankingIcon;
	public MenuItemView turntableIcon;
	public MenuItemView walletIcon;
	public MenuItemView babyIcon;
	public MenuItemView aboutIcon;

	private Context appContext;

	private String tag = HomeActivity.class.getSimpleName();
	/**
	 * Views whose selected state updateSelection sets, filled in initViews: the user button and
	 * then five menu items; turntableIcon is not among them.
	 */
	private List<View> focusViews = new ArrayList<>();

	/**
	 * Holds every fragment added by the focus listener or by replaceFragment, in the order they
	 * were added; showOnlyFragment shows or hides only the fragments in this list.
	 */
	private ArrayList<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();

	/**
	 * Target of forwarded key and touch events; it is overwritten on every focus gain, even when
	 * the fragment switch is skipped.
	 */
	private BaseFragment currentFragment;

	/**
	 * Keeps its previous value when the focused view matches none of the branches, so that
	 * fragment is requested again.
	 */
	private String fragmentName;

	/**
	 * Starts at 0, so the first BACK press always gives a difference far above 2000 ms and only
	 * shows the toast.
	 */
	private long lastBackPressTime;

	private HomeActivityPresenterImpl homePresenter;

	/**
	 * Compared by identity with the factory's result so that refocusing the same instance adds no
	 * show or hide step; it also receives onRelease when another fragment takes over.
	 */
	private BaseFragment previousFragment;
	/**
	 * Added in onCreate but never put in fragmentStack, so showOnlyFragment neither shows nor
	 * hides it.
	 */
	private WxFragment wxFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		appContext = this;

		ImageView background = (ImageView) findViewById(R.id.home_start);
		// RefreshPresenter sets up the background view and then loads an image after its network
		// check.
		new RefreshPresenter(appContext, background).initBackground().checkNetAndLoadImage();

		// The wx fragment is added before initViews, and its callback is set before the commit
		// runs.
		wxFragment = (WxFragment) FragmentFactory.getFragment("wx");
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.frament, wxFragment);
		wxFragment.setCallback(this);
		transaction.commit();

		// init and onEnterApp run in sequence on a plain thread, off the UI thread; the chained
		// call ensures init comes first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogReporter.getInstance().init(HomeActivity.this).onEnterApp(HomeActivity.this);
			}
		}).start();

		// initViews has to run before the mode check, because both branches below use walletIcon,
		// userAvatarView and loginAvatar.
		initViews();
		int mode = CountManager.getInstance().getMode();
		// Modes 0 and 4 skip the login request and go straight to the delayed dialogs; every other
		// mode logs in first.
		if (mode == 0 || mode == 4) {
			walletIcon.setTip(R.mipmap.first_tip).setTipVisible(true);
			userAvatarView.setVisibility(View.GONE);
			loginAvatar.setVisibility(View.VISIBLE);
			new ImageLoader(this, WXloginDoBean.getInstance().id, WXloginDoBean.getInstance().headimg).into(loginAvatar).startLoad();
			// With mode 4, the getMode() != 0 test is true, so the tip stays visible. With mode 0,
			// the tip is visible only when first_pay is set.
			if (WXloginDoBean.getInstance().first_pay || CountManager.getInstance().getMode() != 0) {
				walletIcon.setTip(R.mipmap.first_tip).setTipVisible(true);
			} else {
				walletIcon.setTip(R.mipmap.first_tip).setTipVisible(false);
			}

			showLoginDialog();

		} else {
			// continueWith runs whether or not the login chain succeeded, and its result is never
			// read; UI_THREAD_EXECUTOR is needed because the body changes views.
			loadLiveResult()
					.continueWith(new Continuation<LiveResultBean, Object>() {
						@Override
						public Object then(Task<LiveResultBean> task) throws Exception {

							// Mode is read again here, after the login call returns, instead of
							// reusing the value tested above.
							if(CountManager.getInstance().getMode() == 0) {
								userAvatarView.setVisibility(View.GONE);
								loginAvatar.setVisibility(View.VISIBLE);
								// When mode is still 0 at this point, the second test is false, so
								// first_pay alone decides the tip.
								if (WXloginDoBean.getInstance().first_pay || CountManager.getInstance().getMode() != 0) {
									walletIcon.setTip(R.mipmap.first_tip).setTipVisible(true);
								} else {
									walletIcon.setTip(R.mipmap.first_tip).setTipVisible(false);
								}
								new ImageLoader(HomeActivity.this, WXloginDoBean.getInstance().id, WXloginDoBean.getInstance().headimg).into(loginAvatar).startLoad();
								try {
									new Thread(new Runnable() {
										@Override
										public void run() {
											LogReporter reporter = LogReporter.getInstance();
											Map<String, String> params = reporter.getReport().getCommons();
											// The user id is added to the common report parameters
											// only once; if "userid" is already present, nothing
											// is changed or saved.
											if (!params.containsKey("userid")) {
												LogUtil.log("上报userId： " + WXloginDoBean.getInstance().id);
												params.put("userid", WXloginDoBean.getInstance().id);
												reporter.saveReport(reporter.getReport());
											}
										}
									}).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								walletIcon.setTip(R.mipmap.first_tip).setTipVisible(true);
							}
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
		}
		homePresenter = new HomeActivityPresenterImpl();
		// The presenter is attached before loadHomeActivity so that it can reach this activity
		// during the load.
		homePresenter.attach(this);
		homePresenter.loadHomeActivity();

		ApiService apiService = new ApiService();
		Log.i(tag, "onCreate--setLoginonSuccessCallback");
		// The listener is set on a new ApiService instance, and its refresh runs the delayed
		// dialog sequence again.
		apiService.setListener(new Refreshable() {
			@Override
			public void refresh() {
				showLoginDialog();
			}
		});
		registerUpgradeReceiver();

		// The "name" extra picks which view takes first focus, and that focus makes
		// focusChangeListener load the matching fragment. A missing or empty name and "hall" both
		// focus home; an unknown name requests no focus.
		String name = getIntent().getStringExtra("name");
		LogUtil.log("ConfigActivity name ==" + name);
		if (TextUtils.isEmpty(name)) {
			homeIcon.getView().requestFocus();
		} else if (("account").equals(name)) {
			userButton.requestFocus();
		} else if (("hall").equals(name)) {
			homeIcon.getView().requestFocus();
		} else if (("rank").equals(name)) {
			rankingIcon.getView().requestFocus();
		} else if (("coin").equals(name)) {
			walletIcon.getView().requestFocus();
		} else if (("toys").equals(name)) {
			babyIcon.getView().requestFocus();
		} else if (("about").equals(name)) {
			aboutIcon.getView().requestFocus();
		}

	}

	/**
	 * Used only for postDelayed; it is built during construction on the main thread, so its
	 * Runnables run on the main looper.
	 */
	private android.os.Handler messageHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};


	/**
	 * After 5000 ms, mode 4 with a nonzero login_gift_coins queues a FirstChargeDialog through
	 * MultipleDialogPresenter. Sign state is then fetched, and loadSignState sleeps 1 s more
	 * first. onDestroy clears the pending Runnable.
	 */
	private void showLoginDialog() {
		Log.i(tag, "showLoginDialog");
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(tag, "run--tourist");
				// Because the handler already runs on the main thread, runOnUiThread executes this
				// body right away rather than posting it again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (CountManager.getInstance().getMode() == 4) {
							if (ElnoroApplication.login_gift_coins != 0) {
								DialogBuilder.StackedDialog dialog = DialogBuilder.create(HomeActivity.this, R.style.Theme_Dialog_NoTitle)
										.setContent(new FirstChargeDialog(ElnoroApplication.login_gift_coins), new DialogContent.TextCallback() {
											@Override
											public void onResult(String action, String coins, String gift) {
											}
										}).getDialog();
								Log.i(tag, "onExChangeCalback--tourist");
								MultipleDialogPresenter presenter = new MultipleDialogPresenter(appContext);
								presenter.addDialog(dialog).initData();
							}
						}
						Log.i(tag, "success--login_signstate");
						loadSignState()
								.continueWith(new Continuation() {
									@Override
									public Object then(Task task) throws Exception {
										boolean first = true;
										// A state of "0" shows the sign-in dialog; any other state
										// leaves first true and skips it.
										if ("0".equals(((SignBeans) task.getResult()).state)) {
											first = false;
											final SignInDialog dialog = new SignInDialog(HomeActivity.this, (SignBeans) task.getResult());
											dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													Log.i(tag, "onDismiss--multiple-sign");
													MultipleDialogPresenter presenter = new MultipleDialogPresenter(appContext);
													presenter.initData();
												}
											});
											dialog.show();
										}
										// initData runs once per sequence: right away when no
										// sign-in dialog is shown, or else when that dialog is
										// dismissed.
										if (first) {
											Log.i(tag, "then--multiple--last");
											MultipleDialogPresenter presenter = new MultipleDialogPresenter(appContext);
											presenter.initData();
										}
										return null;
									}
								}, Task.UI_THREAD_EXECUTOR);
					}
				});
			}
		}, 5000);
	}

	/**
	 * The menu is built in the order home, ranking, wallet, baby, about. turntableIcon is created
	 * but is never added to the builder, the focus list or the listeners.
	 */
	private void initViews() {
		focusButton = (Button) findViewById(R.id.focusBt);
		userButton = (LinearLayout) findViewById(R.id.user);
		menuContainer = (FrameLayout) findViewById(R.id.menu);
		userAvatarView = (ImageView) findViewById(R.id.user_iv);
		RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.root_view);
		loginAvatar = (CircleImageView) findViewById(R.id.login_user_iv);
		userAvatarView.setVisibility(View.VISIBLE);

		MenuLayoutBuilder builder = new MenuLayoutBuilder(this);

		homeIcon = new MenuItemView(this, getString(R.string.doll_hall));
		homeIcon.setIcon(getResources().getDrawable(R.drawable.home_image_seletor));

		rankingIcon = new MenuItemView(this, getString(R.string.ranking_list));
		rankingIcon.setIcon(getResources().getDrawable(R.drawable.ranking_image_seletor));

		turntableIcon = new MenuItemView(this, getString(R.string.turntable_lottery));
		turntableIcon.setIcon(getResources().getDrawable(R.drawable.gift_image_seletor));

		walletIcon = new MenuItemView(this, getString(R.string.my_coins_totoro));
		walletIcon.setIcon(getResources().getDrawable(R.drawable.wallet_image_seletor));

		babyIcon = new MenuItemView(this, getString(R.string.my_dolls));
		babyIcon.setIcon(getResources().getDrawable(R.drawable.baby_image_seletor));

		aboutIcon = new MenuItemView(this, getString(R.string.about_title));
		aboutIcon.setIcon(getResources().getDrawable(R.drawable.about_image_seletor));

		builder.add(homeIcon)
				.add(rankingIcon)
				.add(walletIcon)
				.add(babyIcon)
				.add(aboutIcon);

		focusViews.add(userButton);
		focusViews.add(homeIcon.getView());
		focusViews.add(rankingIcon.getView());
		focusViews.add(walletIcon.getView());
		focusViews.add(babyIcon.getView());
		focusViews.add(aboutIcon.getView());

		menuContainer.addView(builder.build());

		// All six focusable views share one listener, which tells them apart by identity.
		userButton.setOnFocusChangeListener(focusChangeListener);
		homeIcon.getView().setOnFocusChangeListener(focusChangeListener);
		rankingIcon.getView().setOnFocusChangeListener(focusChangeListener);
		walletIcon.getView().setOnFocusChangeListener(focusChangeListener);
		babyIcon.getView().setOnFocusChangeListener(focusChangeListener);
		aboutIcon.getView().setOnFocusChangeListener(focusChangeListener);

		homeIcon.getView().setOnClickListener(clickListener);
		rankingIcon.getView().setOnClickListener(clickListener);

		// Pointing the about item's next-down focus at itself keeps D-pad down from moving focus
		// past the last menu item.
		aboutIcon.getView().setNextFocusDownId(aboutIcon.getView().getId());

	}


	/**
	 * Only gaining focus does anything. For example, moving from home to ranking sets fragmentName
	 * to "ranking". If that fragment is not yet added, it is added, recorded and shown alone;
	 * otherwise it is shown alone and refreshed. The home fragment then gets onRelease, the
	 * transaction commits, and the ranking view becomes selected.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The user button maps to "user" in mode 0 and to "wx" in every other mode.
				if (v == userButton) {
					if (CountManager.getInstance().getMode() == 0) {
						Log.i(tag, "HomeActivity user--");
						fragmentName = "user";
					} else {
						Log.i(tag, "HomeActivity wx--");
						fragmentName = "wx";
					}

				} else if (v == homeIcon.getView()) {
					Log.i(tag, "HomeActivity iconhome--");
					fragmentName = "home";
				} else if (v == rankingIcon.getView()) {
					Log.i(tag, "HomeActivity icon_ranking--");
					fragmentName = "ranking";
				} else if (v == walletIcon.getView()) {
					Log.i(tag, "HomeActivity icon_wallet--");
					fragmentName = "wallet";
				} else if (v == babyIcon.getView()) {
					Log.i(tag, "HomeActivity icon_baby--");
					fragmentName = "baby";
				} else if (v == aboutIcon.getView()) {
					Log.i(tag, "HomeActivity icon_about--");
					fragmentName = "about";
				}
				LogUtil.log("fragmentName==" + fragmentName);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				currentFragment = FragmentFactory.getFragment(fragmentName);

				// When the factory returns null or the same instance, the transaction stays empty
				// but is still committed. A null result also sets currentFragment to null, which
				// stops event forwarding.
				if (currentFragment != null && previousFragment != currentFragment) {
					// "wx" takes the show-and-refresh path even if isAdded is false, because
					// wxFragment was already added in onCreate.
					if (currentFragment.isAdded() || "wx".equals(fragmentName)) {
						showOnlyFragment(transaction, currentFragment);
						currentFragment.refresh();
					} else {
						//懒加载，还没有添加fragment，添加一下
						transaction.add(R.id.frament, currentFragment);
						fragmentStack.add(currentFragment);
						showOnlyFragment(transaction, currentFragment);
						currentFragment.setCallback(HomeActivity.this);
					}
					if (previousFragment != null) {
						// The old fragment is released before the commit runs, so its release
						// happens while it is still shown.
						previousFragment.onRelease();
					}
				}

				transaction.commit();
				previousFragment = currentFragment;
				updateSelection(v);

			}
		}
	};


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * A fragment missing from fragmentStack is skipped by this loop, so callers add it to the list
	 * before calling this method.
	 */
	private void showOnlyFragment(FragmentTransaction transaction, BaseFragment fragment) {
		for (BaseFragment currentFragment : fragmentStack) {
			if (fragment == currentFragment) {
				transaction.show(currentFragment);
			} else {
				transaction.hide(currentFragment);
			}
		}
	}

	/**
	 * Arguments are attached before the transaction is committed. The fragment is added and
	 * recorded in fragmentStack like a focused tab, then shown alone. Recording the fragment as
	 * previous makes a later focus on the same fragment skip the switch.
	 */
	public void replaceFragment(String name, Bundle bundle) {
		currentFragment = FragmentFactory.getFragment(name);
		if (bundle != null) {
			currentFragment.setArguments(bundle);
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (!currentFragment.isAdded()) {
			transaction.add(R.id.frament, currentFragment);
			fragmentStack.add(currentFragment);
			currentFragment.setCallback(HomeActivity.this);
		}
		showOnlyFragment(transaction, currentFragment);
		previousFragment = currentFragment;
		transaction.commit();
	}

	@Override
	public void onResult(LiveResultBean resultBean) {
		Log.i(tag, "HomeActivity Show()--");

	}

	/**
	 * Exactly one view in focusViews ends up selected, or none if the given view is not in the
	 * list.
	 */
	private void updateSelection(View selectedView) {
		for (View view : focusViews) {
			if (selectedView == view) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's return value is ignored here, so the activity keeps processing the key
		// after the fragment sees it.
		if (null != currentFragment) {
			currentFragment.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
			// D-pad right while any of the six menu views has focus calls onShow on the current
			// fragment, and then the key still goes to super.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (userButton.isFocused() || homeIcon.getView().isFocused() || rankingIcon.getView().isFocused()
						|| walletIcon.getView().isFocused() || babyIcon.getView().isFocused() || aboutIcon.getView().isFocused()) {
					if (currentFragment != null) {
						currentFragment.onShow();
					}
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				handleBackPress();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Waits 1 s on the background executor and then fetches the sign state; the raw Task type
	 * forces callers to cast the result to SignBeans.
	 */
	private Task loadSignState() {
		return Task.call(new Callable() {
			@Override
			public Object call() throws Exception {
				Thread.sleep(1000);
				return ApiService.getSignState(HomeActivity.this);
			}
		}, Task.BACKGROUND_EXECUTOR);
	}

	public void handleBackPress() {
		// A press at t=10000 shows the toast and stores 10000. A press at t=11500 gives 1500,
		// which is not above 2000, so the app quits. A press at t=12500 gives 2500, which shows
		// the toast again and stores the new time.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, R.string.one_more_exit_app, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// The quit report runs on its own thread, while the sound release and finish run on
			// the calling thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogReporter.getInstance().onQuitApp(HomeActivity.this);
				}
			}).start();
			SoundManager.getInstance().release();
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The fragment gets first refusal on every key event. Returning true skips the activity's
		// dispatch, including onKeyDown.
		if (currentFragment != null) {
			return currentFragment.onKeyEvent(event) ? true : super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (currentFragment != null) {
			// The same first-refusal rule as dispatchKeyEvent, applied to key-up events.
			return currentFragment.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentFragment != null) {
			// The same first-refusal rule, applied to touch events.
			return currentFragment.onTouchEvent(event) ? true : super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void playBgm() {

	}

	@Override
	protected void onStart() {
		// The flag is cleared before the post, so the posted log always prints false. The focus
		// request is posted so it runs after the view is ready.
		if (FlagManager.getInstance().isEnabled()) {
			FlagManager.getInstance().setEnabled(false);
			userButton.post(new Runnable() {
				@Override
				public void run() {
					userButton.requestFocus();
					LogUtil.log("HomeActivity onStart isGuestPlay==" + FlagManager.getInstance().isEnabled());
				}
			});
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Runs each time the activity comes back from stopped: it restarts music and, in mode 0,
		// reloads the avatar.
		SoundManager.getInstance().playBgm1(this);
		showUserAvatar();
		super.onRestart();
	}

	/**
	 * 加载直播结果
	 */
	private Task<LiveResultBean> loadLiveResult() {
		// The server time fetched in the background is passed to wxLoginDo along with two empty
		// strings. continueWith also runs when the time request failed.
		return Task.call(new Callable() {
			@Override
			public Object call() throws Exception {
				return fetchServerTime();
			}

			public String fetchServerTime() throws Exception {
				return ApiService.getServerTime();
			}
		}, Task.BACKGROUND_EXECUTOR)
				.continueWith(new Continuation<String, LiveResultBean>() {

					public LiveResultBean login(Task<String> task) throws Exception {
						return ApiService.wxLoginDo(HomeActivity.this, task.getResult(), "", "");
					}

					@Override
					public LiveResultBean then(Task<String> task) throws Exception {
						return login(task);
					}
				}, Task.BACKGROUND_EXECUTOR);
	}

	/**
	 * Set through setRefreshCallback and called only from onHide.
	 */
	public interface RefreshCallback {
		void onRefresh();
	}

	private void showUserAvatar() {
		// Only mode 0 swaps to the circular avatar; other modes keep whichever view is currently
		// visible.
		if (CountManager.getInstance().getMode() == 0) {
			userAvatarView.setVisibility(View.GONE);
			loginAvatar.setVisibility(View.VISIBLE);
			new ImageLoader(this, WXloginDoBean.getInstance().id, WXloginDoBean.getInstance().headimg).into(loginAvatar).startLoad();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
	}

	private UpgradeReceiver upgradeReceiver;

	private void registerUpgradeReceiver() {
		Log.i(tag, "registReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elnoro.upgrade");
		upgradeReceiver = new UpgradeReceiver();
		// RECEIVER_NOT_EXPORTED exists from API 33 on. Below it, the manifest's signature
		// permission stands in for it. Either way, only broadcasts from this app reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(upgradeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(upgradeReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The start-up dialogs may still be waiting on their delay.
		messageHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(upgradeReceiver);
	}

	private class UpgradeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// is_manual defaults to true, so a broadcast that lacks it never shows a forced
			// dialog.
			boolean manul = intent.getBooleanExtra("is_manual", true);
			// A broadcast without an updatebean extra is ignored.
			UpdateBean bean = intent.getParcelableExtra("updatebean");
			if (bean == null) {
				return;
			}
			// is_force == 1 gives true and any other value gives false. Only non-manual broadcasts
			// pass this on, and manual ones always pass false.
			boolean force = bean.is_force == 1;
			if (manul) {
				UpgradeManager.getInstance().showUpgradeDialog(context, bean, false);
			} else {
				UpgradeManager.getInstance().showUpgradeDialog(context, bean, force);
			}
		}
	}

	private RefreshCallback refreshCallback;

	public void setRefreshCallback(RefreshCallback refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	@Override
	public void onShow() {
		// Moving focus to the user button also makes the focus listener load the fragment for the
		// user button, if focus was elsewhere before.
		userButton.requestFocus();
		userAvatarView.setVisibility(View.GONE);
		loginAvatar.setVisibility(View.VISIBLE);
		new ImageLoader(this, WXloginDoBean.getInstance().id, WXloginDoBean.getInstance().headimg).into(loginAvatar).startLoad();
	}

	@Override
	public void onHide() {
		// refreshCallback must have been set through setRefreshCallback before a fragment calls
		// onHide, since it is called without a null check.
		userButton.requestFocus();
		userAvatarView.setVisibility(View.VISIBLE);
		loginAvatar.setVisibility(View.GONE);

		refreshCallback.onRefresh();
	}

	@Override
	public void onRelease() {
		// Focusing the wallet item makes the focus listener switch to the wallet fragment.
		walletIcon.getView().requestFocus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Uses the same name-to-focus mapping as onCreate. getIntent still returns the launch
		// intent, because setIntent is not called.
		String name = intent.getStringExtra("name");
		LogUtil.log("ConfigActivity name ==" + name);
		if (TextUtils.isEmpty(name)) {
			homeIcon.getView().requestFocus();
		} else if (("account").equals(name)) {
			userButton.requestFocus();
		} else if (("hall").equals(name)) {
			homeIcon.getView().requestFocus();
		} else if (("rank").equals(name)) {
			rankingIcon.getView().requestFocus();
		} else if (("coin").equals(name)) {
			walletIcon.getView().requestFocus();
		} else if (("toys").equals(name)) {
			babyIcon.getView().requestFocus();
		} else if (("about").equals(name)) {
			aboutIcon.getView().requestFocus();
		}
		super.onNewIntent(intent);
	}
}
