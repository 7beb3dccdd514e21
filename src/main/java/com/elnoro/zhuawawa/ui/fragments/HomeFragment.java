/*
 * Builds the home screen from three loads of a HomeListPresenter: a room list, a set of "specials"
 * for the ad row and a list of notices for a scrolling ticker. Type-1 specials become pages of a
 * ViewPager carousel, with bitmaps loaded on a background task and the adapter set on the UI
 * thread. Type-2 specials fill a single image to the right of it. A Handler chain of message 0
 * advances the carousel every 3000 ms while the pager lacks focus. Focus and key listeners pause
 * that chain and move D-pad focus between the pager, the right image and the host activity's home
 * icon. Notice texts are shown by a one-shot Timer and then stepped through on each loop of the
 * ticker, while refresh and onRelease show and hide the ad and notice area.
 */
package com.elnoro.zhuawawa.ui.fragments;

import bolts.Continuation;
import bolts.Task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fc.base.image.ImageLoader;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.callback.ListCallbacks;
import com.elnoro.zhuawawa.base.BaseFragment;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomListBean;
import com.elnoro.zhuawawa.bean.SpecialBean;
import com.elnoro.zhuawawa.bean.SpecialListBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.presenter.HomeListPresenter;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;
import com.elnoro.zhuawawa.ui.adapter.AdPagerAdapter;
import com.elnoro.zhuawawa.ui.adapter.HotDollsAdapter;
import com.elnoro.zhuawawa.ui.views.RoomListView;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.JumpUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Receives the presenter's results through ListDataListener and handles D-pad keys passed down by
 * the host activity through onKeyDown.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ListCallbacks.ListDataListener {


    private TextView labelText;
    private ViewPager adPager;
    private ImageView adRightImage;
    /**
     * Full special list from the last onSpecialList; rightAdIndex indexes into it, so both must
     * come from the same load.
     */
    private ArrayList<SpecialBean> specialBeans;
    private ScrollTextView noticeText;
    private RelativeLayout pagerLayout;
    private RelativeLayout dollsLayout;
    /**
     * Null until the first non-null room list arrives; until then onKeyDown falls back to the base
     * class.
     */
    RoomListView roomsView;
    private RoomListBean roomList;
    public LinearLayout adLayout;
    private ScrollView scrollView;
    private HotDollsAdapter roomAdapter;
    private int roomCount;
    private HomeListPresenter presenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        // Created after initViews and setListeners, so the views that its callbacks fill already
        // exist.
        presenter = new HomeListPresenter(getActivity(), this);
        // Rooms load once here. Specials and notices reload on every resume, and refresh reloads
        // all three.
        presenter.loadRooms();
    }

    @Override
    public void onResume() {
        presenter.loadSpecials();
        presenter.loadNotices();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Drops any pending auto-scroll message so the carousel stops while paused; the
        // loadSpecials call in onResume restarts the chain once the images are set.
        autoScrollHandler.removeMessages(0);
        super.onPause();
    }

    private void initViews(View view) {
        adLayout = (LinearLayout) view.findViewById(R.id.ad_ll);
        noticeText = (ScrollTextView) view.findViewById(R.id.msg_tv);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        labelText = (TextView) view.findViewById(R.id.lable_tv);
        adPager = (ViewPager) view.findViewById(R.id.ad_left_img);
        adRightImage = (ImageView) view.findViewById(R.id.ad_right_img);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.viewpagerlayout);
        dollsLayout = (RelativeLayout) view.findViewById(R.id.dolls_layout);
        roomAdapter = new HotDollsAdapter(getActivity());

        // measure(0, 0) asks each view for its unconstrained size, which is then scaled by 0.6 in
        // width and 0.8 in height.
        if (ElnoroApplication.screenWidth != 1280) {
            // Scale the ad areas down on screens other than 1280 wide
            pagerLayout.measure(0, 0);
            // A measured size of 1000×500 becomes 600×400; LinearLayout params are used, so the
            // parent of these views is expected to be a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (pagerLayout.getMeasuredWidth() * 0.6), (int) (pagerLayout.getMeasuredHeight() * 0.8));
            pagerLayout.setLayoutParams(params);

            adRightImage.measure(0, 0);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (adRightImage.getMeasuredWidth() * 0.6), (int) (adRightImage.getMeasuredHeight() * 0.8));
            adRightImage.setLayoutParams(params2);
        }
    }



    private void setListeners() {
        noticeText.setScrollCallback(noticeCallback);
        // Only the right image's id is handled in onClick; pager pages are opened through
        // pagerKeyListener on ENTER or DPAD_CENTER.
        adPager.setOnClickListener(this);
        adRightImage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticker while not visible; the next onResume reloads notices, and its timer
        // restarts the scroll.
        noticeText.stopScroll();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_right_img:
                // rightAdIndex stays -1 until a type-2 special has arrived; the click opens
                // WebViewActivity with that special's id and the login token.
                if (rightAdIndex != -1 && !TextUtils.isEmpty(specialBeans.get(rightAdIndex).specialid)) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    LogUtil.log("HallFragment ad_right_img id ==" + specialBeans.get(rightAdIndex).specialid);
                    intent.putExtra("id", specialBeans.get(rightAdIndex).specialid);
                    intent.putExtra("token", WXloginDoBean.getInstance().token);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("HallFragment onKeyDown ");
        // LEFT on the right image moves focus back to the pager, posted so the change happens
        // after this key event is handled; every other key goes to the room list, or to the base
        // class before rooms exist.
        boolean isKeyDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (adRightImage.isFocused()) {
                    adPager.post(new Runnable() {
                        @Override
                        public void run() {
                            adPager.requestFocus();
                        }
                    });
                } else {
                    isKeyDown = roomsView != null ? roomsView.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
                }
                break;
            default:
                isKeyDown = roomsView != null ? roomsView.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDown;
    }

    /**
     * Shared by the first-notice timer, which sets it to 0, and onScrollLoop, which advances it;
     * it indexes the notice list.
     */
    private int noticeIndex = 0;
    private ScrollTextView.ScrollCallback noticeCallback = new ScrollTextView.ScrollCallback() {
        @Override
        public void onScrollStart() {

        }


        @Override
        public void onScrollLoop() {
            // The list is read once, as a reload may replace it; an empty one keeps the current
            // text.
            final ArrayList<String> current = noticeTexts;
            if (current.isEmpty()) {
                return;
            }
            // With 3 notices, index 2 becomes 3, which wraps to 0, so the texts cycle in order.
            noticeIndex++;
            if (noticeIndex >= current.size()) {
                noticeIndex = 0;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views must be changed on the UI thread; the ad area is hidden while the text
                    // is swapped and the scroll restarted, then shown again.
                    adLayout.setVisibility(View.INVISIBLE);
                    noticeText.stopScroll();
                    noticeText.setText(current.get(noticeIndex));
                    noticeText.startScroll();
                    adLayout.setVisibility(View.VISIBLE);
                }
            });
        }


    };
    /**
     * Page index reduced modulo the ad count, set in onPageScrolled; the key listener uses it for
     * first/last checks and to pick the ad to open.
     */
    private int currentAdPosition;
    /**
     * Type-1 specials in list order, one per carousel page; loadAdImages builds its page views
     * from a copy of this list.
     */
    private ArrayList<SpecialBean> adItems = new ArrayList<>();
    /**
     * Indicator dots, reversed after creation so that index i matches carousel page i.
     */
    private ArrayList<ImageView> pointViews = new ArrayList<>();
    private ArrayList<String> noticeTexts;
    private Timer noticeTimer;
    private AdPagerAdapter pagerAdapter;

    @Override
    public void onRoomList(RoomListBean roomListBean) {

        LogUtil.log("HallFragment " + "roomListBean ==" + roomListBean);
        // A null list builds nothing, and DOWN focus on the pager and the right image is pointed
        // at each view itself, so DOWN stays in the ad row.
        if (roomListBean != null) {
            roomCount = roomListBean.roomBeans.size();
            roomList = roomListBean;
            // A new RoomListView is built for every list, so refresh replaces the room display
            // with fresh data.
            roomsView = new RoomListView(getActivity(), dollsLayout, roomList.roomBeans);
            roomsView.show();
        } else {
            LogUtil.log("HallFragment  setNextFocusDownId");
            adPager.setNextFocusDownId(R.id.ad_left_img);
            adRightImage.setNextFocusDownId(R.id.ad_right_img);
        }
    }

    @Override
    public void onSpecialList(SpecialListBean specialListBean) {
        // Cleared first because this runs on every resume; without it pages would accumulate.
        // The right image's index is reset, as the new list may have no type-2 special.
        adItems.clear();
        rightAdIndex = -1;
        // When the list is null, the listeners are still attached but no ad content is changed.
        specialBeans = specialListBean.specialBeans;
        adPager.addOnPageChangeListener(pageChangeListener);
        adPager.setOnFocusChangeListener(pagerFocusListener);
        adPager.setOnKeyListener(pagerKeyListener);

        if (specialBeans != null) {
            for (int i = 0; i < specialBeans.size(); i++) {
                // Type 2 goes to the right image, type 1 goes to the carousel, and other types are
                // ignored; with several type-2 entries, the last one sets rightAdIndex.
                if (specialBeans.get(i).type == 2) {
                    rightAdIndex = i;
                    new ImageLoader(getActivity(), specialBeans.get(i).specialid, specialBeans.get(i).pic)
                            .into(adRightImage).setPlaceholder(R.mipmap.default_toy2).startLoad();
                } else if (specialBeans.get(i).type == 1) {
                    // Only checked against -1 in pagerFocusListener, where it means at least one
                    // carousel ad exists.
                    leftAdIndex = i;
                    adItems.add(specialBeans.get(i));
                }
            }



            // Page indicator dots are only added once
            if (pagerLayout.getChildCount() < 2) {
                for (int i = 0; i < adItems.size(); i++) {
                    ImageView view = new ImageView(getActivity());
                    view.setBackgroundResource(R.mipmap.pointview1);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Dot 0 sits 30 dp from the right edge, dot 1 at 60 dp and dot 2 at 90 dp, so
                    // add order runs right to left. The reversal below makes index 0 the leftmost
                    // dot.
                    int right = DensityUtil.dip2px(getActivity(), 30 * (i + 1));
                    int bottom = DensityUtil.dip2px(getActivity(), 30);
                    params.setMargins(0, 0, right, bottom);
                    view.setLayoutParams(params);
                    view.bringToFront();
                    pagerLayout.addView(view);
                    pointViews.add(view);
                }
                Collections.reverse(pointViews);
            }

            // Runs after the background image load finishes. On the UI thread it sets a new
            // adapter, returns to page 0 and restarts the single auto-scroll chain, unless the
            // pager is focused, in which case pagerFocusListener restarts it when focus leaves.
            loadAdImages().continueWith(new Continuation() {
                        @Override
                        public Object then(Task task) throws Exception {
                            pagerAdapter = new AdPagerAdapter(getActivity(), (ArrayList) task.getResult());
                            adPager.setAdapter(pagerAdapter);
                            adPager.setCurrentItem(0);
                            autoScrollHandler.removeMessages(0);
                            if (!adPager.isFocused()) {
                                autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                            return null;
                        }
                    }
                    , Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onNoticeList(NoticeListBean noticeListBean) {
        LogUtil.log("HallFragment " + "noticeListBean ==" + noticeListBean);
        // A null result keeps the current texts and timer.
        if (noticeListBean != null) {
            final ArrayList<NoticeBean> noticeBeans = noticeListBean.noticeBeans;
            final ArrayList<String> contents = new ArrayList<>();
            // Null contents are dropped, so the list can be shorter than noticeBeans, or empty.
            for (int i = 0; i < noticeBeans.size(); i++) {
                String content = noticeBeans.get(i).content;
                if (content != null) {
                    contents.add(content);
                }
            }

            this.noticeTexts = contents;
            // One-shot task run 3000 ms after the load: it shows the first text and starts the
            // ticker, whose loop callback then steps through the rest.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // nothing to scroll when there are no notices
                    if (contents.isEmpty()) {
                        return;
                    }
                    // The ticker is a view, so it is changed on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noticeIndex = 0;
                            noticeText.setText(contents.get(noticeIndex));
                            noticeText.stopScroll();
                            noticeText.startScroll();
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            // A new load replaces the timer of the one before, so no timer thread is left behind.
            if (noticeTimer != null) {
                noticeTimer.cancel();
            }
            noticeTimer = new Timer();
            noticeTimer.schedule(task, 3000);

        }
    }

    private boolean atLastAd;
    /**
     * Message 0 advances the carousel and re-sends itself after 3000 ms, so one chain runs until
     * removeMessages(0). With 3 ads, page 2 reaches the end and jumps to 0 without animation,
     * while pages 0 and 1 move forward animated. Callers remove before sending so only one chain
     * exists.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.log("dLeftImg.getCurrentItem() ==" + adPager.getCurrentItem());
                    LogUtil.log("dLeftImg.getChildCount() ==" + (adItems.size() - 1));
                    if (adPager.getCurrentItem() >= adItems.size() - 1) {
                        adPager.setCurrentItem(0, false);
                    } else {
                        adPager.setCurrentItem(adPager.getCurrentItem() + 1);
                    }
                    autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
            }
        }
    };
    private int rightAdIndex = -1;
    private int leftAdIndex = -1;
    private View.OnFocusChangeListener pagerFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v == adPager) {
                if (hasFocus) {
                    // Auto-scroll stops while the user pages with the D-pad.
                    autoScrollHandler.removeMessages(0);
                } else {
                    if (leftAdIndex != -1) {
                        // The chain restarts only when there is more than one page to cycle.
                        if (adItems.size() > 1) {
                            autoScrollHandler.removeMessages(0);
                            autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    }
                }
            } else {
                atFirstAd = false;
                atLastAd = false;
            }

        }
    };
    private boolean atFirstAd;
    private View.OnKeyListener pagerKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {


            // Pressing right on the last ad a second time moves focus to the right image
            if (adPager.isFocused()) {
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (adItems.size() < 2) {
                        adRightImage.requestFocus();
                        return true;
                    } else {
                        // atLastAd holds what the previous key event through this listener found,
                        // so focus moves only if that event and this one both find the pager on
                        // its last page.
                        if (atLastAd && currentAdPosition % adItems.size() == adItems.size() - 1) {
                            adRightImage.requestFocus();
                            return true;
                        }
                    }
                }
            }


            // The emptiness check comes first because a modulo by zero would throw an
            // ArithmeticException.
            if (!adItems.isEmpty() && currentAdPosition % adItems.size() == adItems.size() - 1) {
                atLastAd = true;
            } else {
                atLastAd = false;
            }



            // Pressing left on the first ad a second time moves focus to the activity's menu
            if (adPager.isFocused()) {
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (adItems.size() < 2) {
                        ((HomeActivity) getActivity()).homeIcon.getView().requestFocus();
                        atFirstAd = false;
                        return true;
                    } else {
                        if (atFirstAd && currentAdPosition % adItems.size() == 0) {
                            ((HomeActivity) getActivity()).homeIcon.getView().requestFocus();
                            atFirstAd = false;
                            return true;
                        }
                    }

                    // Records whether this LEFT found page 0, so that the next LEFT on page 0
                    // moves focus out.
                    if (currentAdPosition % adItems.size() == 0) {
                        atFirstAd = true;
                    } else {
                        atFirstAd = false;
                    }
                }
            }




            if (adPager.isFocused() && !adItems.isEmpty() && (keyCode == android.view.KeyEvent.KEYCODE_ENTER || keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER)) {
                // Acts on key release only; the press event falls through and returns false.
                if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                    // A non-empty action is turned into an intent by JumpUtil; otherwise the ad
                    // opens in WebViewActivity by its special id with the login token.
                    if (!TextUtils.isEmpty(adItems.get(currentAdPosition).action)) {
                        getActivity().startActivity(JumpUtil.parseIntent(getActivity(), adItems.get(currentAdPosition).action));
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        LogUtil.log("HallFragment ad_right_img id ==" + adItems.get(currentAdPosition).specialid);
                        intent.putExtra("id", adItems.get(currentAdPosition).specialid);
                        intent.putExtra("token", WXloginDoBean.getInstance().token);
                        startActivity(intent);
                    }

                    return true;
                }
            }
            return false;
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is reduced into range, e.g. position 4 with 3 ads gives 1, and the dot
            // at that index gets pointview2 while the others get pointview1.
            currentAdPosition = position % adItems.size();
            for (int i = 0; i < pointViews.size(); i++) {
                if (i == currentAdPosition) {
                    pointViews.get(i).setBackgroundResource(R.mipmap.pointview2);
                } else {
                    pointViews.get(i).setBackgroundResource(R.mipmap.pointview1);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    @Override
    public void refresh() {
        LogUtil.log("HallFragment refresh");
        // Shows again the area that onRelease hid, and reloads rooms, notices and specials.
        adLayout.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.VISIBLE);
        presenter.loadRooms();
        presenter.loadNotices();
        presenter.loadSpecials();
    }


    @Override
    public void onRelease() {
        LogUtil.log("HallFragment hide");
        // Released before its view exists (the hall tab was never shown): nothing to hide yet.
        if (noticeText == null) {
            // Before the first show, initViews has not run, so the views are still null.
            return;
        }
        // The chain only exists once an adapter has been set by onSpecialList.
        if (pagerAdapter != null) {
            autoScrollHandler.removeMessages(0);
        }
        noticeText.stopScroll();
        noticeText.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);
    }

    private Task loadAdImages() {
        // The loop runs off the UI thread on a copy, as a reload clears and refills adItems.
        final ArrayList<SpecialBean> items = new ArrayList<>(adItems);
        // Each page is an ImageView filling the pager. Its bitmap is saved to disk and then loaded
        // synchronously on the background executor, and the views come back in adItems order for
        // AdPagerAdapter.
        return Task.call(new Callable() {
            @Override
            public ArrayList<View> call() throws Exception {
                ArrayList<View> views = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    params.height = ViewPager.LayoutParams.MATCH_PARENT;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader loader = new ImageLoader(getActivity(), items.get(i).specialid, items.get(i).pic);
                    loader.saveToDisk();
                    imageView.setImageBitmap(loader.load());
                    views.add(imageView);
                }
                return views;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

}
