/*
 * Runs one claw-machine room screen driven by remote-control keys. It logs into the live SDK,
 * joins the room's video as a guest, and shows the room's image pager, queue text, watcher avatars
 * and hit list. Host commands arrive through LiveMsgObservable in update and messageReponse, which
 * refetch room info and move the screen through showState. The player's phase lives in the shared
 * CountManager value: INITIAL sets -1, LINEUP 0, READY 1, ONWHEAT 2, and each outgoing request 99.
 * Key presses in onKeyUp and onKeyDown send requests and moves through MessageManager to the host
 * id held in UserInfoBean, and onStop undoes what onStart and the join set up.
 */
package com.elnoro.zhuawawa.ui;

import bolts.Continuation;
import bolts.Task;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.base.db.EntityDao;
import com.fc.base.image.ImageLoader;
import com.elnoro.chat.DebugLog;
import com.elnoro.chat.LiveMsgObservable;
import com.elnoro.chat.MessageManager;
import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.bean.CoinsBean;
import com.elnoro.zhuawawa.bean.HitBean;
import com.elnoro.zhuawawa.bean.LiveResultBean;
import com.elnoro.zhuawawa.bean.LiveRoomBean;
import com.elnoro.zhuawawa.bean.LiveRoomsListBean;
import com.elnoro.zhuawawa.bean.NoticeBean;
import com.elnoro.zhuawawa.bean.NoticeListBean;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.bean.RoomUserBean;
import com.elnoro.zhuawawa.bean.RoomUserlistBean;
import com.elnoro.zhuawawa.bean.UserInfoBean;
import com.elnoro.zhuawawa.bean.WXLoginBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.session.FlagManager;
import com.elnoro.zhuawawa.session.JoinRoomManager;
import com.elnoro.zhuawawa.ui.adapter.PlayListAdapter;
import com.elnoro.zhuawawa.ui.adapter.ViewPagerAdapter;
import com.elnoro.zhuawawa.ui.dialog.CatchDollDialog;
import com.elnoro.zhuawawa.ui.dialog.CatchSuccessDialog;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.Guest2LoginDialog;
import com.elnoro.zhuawawa.ui.dialog.NotCatchDialog;
import com.elnoro.zhuawawa.ui.dialog.NotCatchPlayOutDialog;
import com.elnoro.zhuawawa.ui.dialog.TimeoutDialog;
import com.elnoro.zhuawawa.ui.views.CircleImageView;
import com.elnoro.zhuawawa.ui.views.DialogActivity;
import com.elnoro.zhuawawa.ui.views.ScrollTextView;
import com.elnoro.zhuawawa.ui.views.TVListView;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.LogUtil;
import com.elnoro.zhuawawa.util.TimeOutToast;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.tencent.livesdk.ILVText;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Registered as an Observer of LiveMsgObservable between onStart and onStop, so host messages
 * reach update only while the activity is started.
 */
public class PlayActivity extends FcActivity implements Observer {


    /**
     * Local state codes passed to showState. They are not the values stored in CountManager: READY
     * stores 1 and ONWHEAT stores 2.
     */
    private static final int ONWHEAT = 3;
    private static final String TAG = "PlayActivity";
    private static final int END = 4;
    private static final int INITIAL = 0;
    private static final int LINEUP = 1;
    private static final int READY = 2;
    private static final int CANCEL = 5;
    /**
     * First stored login row, read in onStart. Its id is the live SDK identity and the join uid,
     * and it is compared with the player field of a game-end message.
     */
    private WXLoginBean wxLoginBean;

    /**
     * Video surface handed to ILVLiveManager; initView splits it into two side-by-side streams.
     */
    private AVRootView mRootView;

    /**
     * Scrolling debug log filled by setContent.
     */
    private ScrollView scrollView;
    private TextView textView;

    /**
     * Holds only the not-caught result dialog, so onDestroy can dismiss it; other dialogs are not
     * tracked.
     */
    private DialogBuilder mDialogBuilder;


    private Button clickBtn;
    /**
     * Latest room info, replaced on every join and refresh and read for the price, hit list, toy
     * title and cover. It stays null until the first room fetch completes, which the ENTER handler
     * checks.
     */
    private RoomUserlistBean roomUserlistBean;
    private RoomUserlistBean mRoomInfo;
    /**
     * Pager pages: one ImageView per room image, then playListView as the last page, so index
     * size-1 is always the hit list.
     */
    private List<View> views;
    private PlayListAdapter playListAdapter;
    private LinearLayout play_layout;
    /**
     * Time of the last unconfirmed back press, used by exit.
     */
    private long mExitTime;
    private List<HitBean> listPlayBeans = new ArrayList<HitBean>();
    private TextView mRoomContent;
    /**
     * True only from ONWHEAT until INITIAL or END. While it is set, D-pad keys send moves in
     * onKeyDown and the pager branches of onKeyUp do nothing.
     */
    private boolean playGame = false;
    private LinearLayout headimage_layout;
    private TextView watch_num;
    /**
     * Monitor for the ENTER/center branch of onKeyUp, which reads and changes the CountManager
     * value.
     */
    private final Object lock = new Object();
    private TextView priceOnceTv;
    /**
     * Message code handled by handler to open DialogActivity.
     */
    private final int MONEYLACK = 99;
    /**
     * Message code for one automatic pager step.
     */
    private final int VIEWPAGERHANDLER = 100;
    private ImageView key_left;
    private ImageView key_right;
    private TextView head_tv;

    /**
     * Number of this user's finished games since the last reset. END uses it together with the
     * room price to choose which result dialog to show.
     */
    private int playIndex = 0;

    /**
     * Delay in ms between automatic pager steps.
     */
    private final int viewPagerTime = 5000;
    private TVListView playListView;

    /**
     * Queue number shown in the room text. It comes from field 1 of a refresh param, or, while the
     * user is queued, from this user's index in the queue list.
     */
    private int queueSize = 0;
    private LiveRoomsListBean liveRoomsListBean;
    private LiveRoomBean liveRoomBean;
    /**
     * Join attempts left. It is set to 5 before the first attempt and decremented on each error,
     * giving five attempts in total: errors at counts 5, 4, 3 and 2 retry after 2 s, and the error
     * at 1 gives up.
     */
    private int reTryCount = 5;
    /**
     * Latch shared by the login chain and joinRoom's success callback, so background steps can
     * wait for SDK callbacks with a timeout. A new one is made before each wait.
     */
    private CountDownLatch countDownLatch;
    /**
     * Latch that quitRoom waits on for the quit callback.
     */
    private CountDownLatch quitCountDownLatch;
    private TextView isGame;
    private TimeoutDialog timeOutDialog;
    /**
     * Countdown seconds from field 1 of a 2135 command, given to the ready dialog.
     */
    private int readyTimeOut;
    private int dataSize;
    /**
     * Index into contents of the notice now scrolling.
     */
    private int adIndex = 0;
    /**
     * Notice texts with null entries dropped; replaced each time notices load.
     */
    private ArrayList<String> contents;
    private TextView balanceTv;
    /**
     * Bound when notices load and cleared in onStop; the scroll callback and onStop skip it while
     * it is null.
     */
    private ScrollTextView msgTv;
    private RoomBean mRoomBean;
    /**
     * Moves to the next notice each time the text finishes a loop, wrapping to 0: with 3 notices,
     * index 2 becomes 3 and then goes back to 0. The swap runs on the UI thread with the banner
     * hidden, then restarts scrolling with the new text.
     */
    private ScrollTextView.ScrollCallback scrollCallback = new ScrollTextView.ScrollCallback() {
        @Override
        public void onScrollStart() {

        }

        @Override
        public void onScrollLoop() {
            adIndex++;
            if (adIndex >= contents.size()) {
                adIndex = 0;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adLinear != null) {
                        adLinear.setVisibility(View.INVISIBLE);
                        if (msgTv != null) {
                            msgTv.stopScroll();
                            msgTv.setText(contents.get(adIndex));
                            msgTv.startScroll();
                        }
                        adLinear.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
    private LinearLayout adLinear;
    /**
     * Play countdown from field 1 of a 2140 command, passed to gameTimeOutToast.
     */
    private int playTimeOut;

    /**
     * Watchdog codes for timeOutHandler. Each is posted timeOutHandlerTime ms after its request is
     * sent, and is removed when the matching response command arrives or in onStop.
     */
    private final int JOINGAMEREQUEST = 1;
    private final int STARTGAMEREQUEST = 2;
    private final int CANCELGAMEREQUEST = 3;
    private final int timeOutHandlerTime = 2000;
    private RelativeLayout play_detail_layout;
    private ImageView hitHeadimageIv;
    private TextView hitUsernameTv;
    private CircleImageView headimage_layout_headimage1;
    private CircleImageView headimage_layout_headimage2;
    private CircleImageView headimage_layout_headimage3;
    /**
     * Play countdown toast, created on the first ONWHEAT and reused afterwards; dismissed on grab,
     * at game end and in onStop.
     */
    private TimeOutToast gameTimeOutToast;

    /**
     * Binds the layout views and builds the hit list view in code, because it is added to the
     * pager as a page rather than taken from the layout.
     */
    private void initView() {
        headimage_layout = (LinearLayout) findViewById(R.id.headimage_layout);
        adLinear = (LinearLayout) findViewById(R.id.adv_ll);
        watch_num = (TextView) findViewById(R.id.watch_num);

        play_detail_layout = (RelativeLayout) findViewById(R.id.play_detail_layout);

        hitHeadimageIv = (ImageView) findViewById(R.id.hit_headimage_iv);
        hitUsernameTv = (TextView) findViewById(R.id.hit_username_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        head_tv = (TextView) findViewById(R.id.head_tv);


        priceOnceTv = (TextView) findViewById(R.id.price_once_tv);
        playListView = new TVListView(this);
        playListAdapter = new PlayListAdapter(this);
        playListView.setAdapter(playListAdapter);
        mRootView = (AVRootView) findViewById(R.id.av_root_view);
        clickBtn = (Button) findViewById(R.id.click_btn);

        textView = (TextView) findViewById(R.id.content);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        mRoomContent = (TextView) findViewById(R.id.room_content);
        play_layout = (LinearLayout) findViewById(R.id.play_layout);

        key_left = (ImageView) findViewById(R.id.key_left);
        key_right = (ImageView) findViewById(R.id.key_right);
        // The pager starts on an image page, so only the right arrow shows; onKeyUp swaps the
        // arrows when moving to and from the hit list.
        key_left.setVisibility(View.GONE);
        isGame=(TextView)findViewById(R.id.isgame);

        mRoomContent.setVisibility(View.VISIBLE);


        headimage_layout_headimage1 = (CircleImageView) findViewById(R.id.headimage_layout_headimage1);
        headimage_layout_headimage2 = (CircleImageView) findViewById(R.id.headimage_layout_headimage2);
        headimage_layout_headimage3 = (CircleImageView) findViewById(R.id.headimage_layout_headimage3);


        // Remote streams render into mRootView once the live manager holds it.
        ILVLiveManager.getInstance().setAvVideoView(mRootView);
        // When the SDK creates the sub views, view 0 takes the left half and view 1 the right
        // half, with 10 px between them. For a 1920 px wide root each view is 955 px wide, the
        // first at left 0 and the second at left 965. Both scale to fit in either orientation.
        mRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                int width = mRootView.getWidth();
                int height = mRootView.getHeight();
                AVVideoView hostVideoView = mRootView.getViewByIndex(0);
                hostVideoView.setPosLeft(0);
                hostVideoView.setPosTop(0);
                hostVideoView.setPosWidth(width / 2 - 5);
                hostVideoView.setPosHeight(height);
                hostVideoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                hostVideoView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                hostVideoView.autoLayout();

                AVVideoView guest1VideoView = mRootView.getViewByIndex(1);
                guest1VideoView.setPosLeft(width / 2 + 5);
                guest1VideoView.setPosTop(0);
                guest1VideoView.setPosWidth(width / 2 - 5);
                guest1VideoView.setPosHeight(height);
                guest1VideoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                guest1VideoView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                guest1VideoView.autoLayout();
            }
        });

    }


    /**
     * Copies the launch extras into the UserInfoBean singleton; all later code reads the host,
     * room and vm room ids from there. Then binds the views and creates the MessageManager used
     * for every command.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        UserInfoBean.getInstance().hostid = getIntent().getStringExtra("hostid");
        UserInfoBean.getInstance().roomid = getIntent().getStringExtra("roomid");
        UserInfoBean.getInstance().vm_roomid = getIntent().getStringExtra("vm_roomid");
        LogUtil.log("playactivity hostid==" + getIntent().getStringExtra("hostid"));
        LogUtil.log("playactivity roomid==" + getIntent().getStringExtra("roomid"));
        LogUtil.log("playactivity vm_roomid==" + getIntent().getStringExtra("vm_roomid"));
        initView();
        messageManager = new MessageManager();
    }

    /**
     * Refreshes the balance on each resume. The label reads the coins field of WXloginDoBean on
     * the UI thread, not the returned CoinsBean.
     */
    @Override
    protected void onResume() {
        getCoins().continueWith(new Continuation<CoinsBean, Object>() {
            @Override
            public Object then(Task<CoinsBean> task) throws Exception {
                balanceTv.setText(WXloginDoBean.getInstance().coins + getString(R.string.currency));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Registers for messages, loads the stored login, restarts pager rotation and schedules the
     * room join after JoinRoomManager's sleep time; notices are fetched at the same time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LiveMsgObservable.getInstance().addObserver(this);
        List<WXLoginBean> list = new ArrayList<>();
        list = EntityDao.queryAll(this, WXLoginBean.class, false);
        // Requires at least one stored WXLoginBean row; only the first is used.
        wxLoginBean = list.get(0);

        // onStop clears every handler message. On restart, the pager rotation is requeued if the
        // pages were already built.
        if (viewPagerAdapter != null && views != null) {
            viewPagerAdapter.setPages(views);
            handler.removeMessages(VIEWPAGERHANDLER);
            handler.sendEmptyMessageDelayed(VIEWPAGERHANDLER, viewPagerTime);
        }
        // Posted on handler, so an onStop before the delay ends removes it and no join happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JoinRoomManager.getInstance().joinRoom(UserInfoBean.getInstance().roomid);
                login2jionRoom().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            }
        }, JoinRoomManager.getInstance().getSleepTime());
        showNoticeList();
    }


    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private MessageManager messageManager;
    /**
     * Main-thread handler for the recharge dialog and pager rotation; onStop clears all of its
     * messages and runnables.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MONEYLACK:
                    Intent intent = new Intent(PlayActivity.this, DialogActivity.class);
                    startActivity(intent);
                    break;
                case VIEWPAGERHANDLER:
                    // Automatic rotation cycles only the image pages: the index wraps when it
                    // reaches size-1, the hit list. With 3 images plus the list (size 4) it shows
                    // 1, 2, 0, 1, and so on. Rescheduling needs more than two pages, so with one
                    // image the single step lands on 0 and rotation stops.
                    viewpagerIndex++;
                    if (viewpagerIndex >= views.size() - 1) {
                        viewpagerIndex = 0;
                    }
                    LogUtil.log("viewpagerIndex ==" + viewpagerIndex);
                    viewPager.setCurrentItem(viewpagerIndex);
                    if (views.size() > 2) {
                        handler.removeMessages(VIEWPAGERHANDLER);
                        handler.sendEmptyMessageDelayed(VIEWPAGERHANDLER, viewPagerTime);
                    }
                    break;
            }
        }
    };
    private int viewpagerIndex = 0;
    private final int QUEUENUMREQUEST = 0;
    /**
     * Receives the request watchdog messages; responses in messageReponse remove them before they
     * fire.
     */
    private Handler timeOutHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUEUENUMREQUEST:
                    break;
                case JOINGAMEREQUEST:

                    break;
                case STARTGAMEREQUEST:

                    break;
                case CANCELGAMEREQUEST:

                    break;
            }
        }
    };


    /**
     * This screen plays the second background music track.
     */
    @Override
    protected void playBgm() {
        SoundManager.getInstance().playBgm2(this);
    }
    /**
     * Logs into the live SDK and joins the room in four chained steps: login on the UI thread, a
     * wait of up to 10 s in the background for login success, join set-up on the UI thread, then a
     * wait of up to 2 s in the background for join success. A login error counts nothing down, so
     * the first wait runs its full 10 s and the join is still attempted. The returned task ends
     * after the last wait, whatever the outcome.
     */
    private Task<Void> login2jionRoom(){
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogUtil.log("wxLoginBean.id==" + wxLoginBean.id);

                // Frees any thread still waiting on a latch from an earlier run before the latch
                // is replaced.
                if (countDownLatch != null && countDownLatch.getCount() > 0) {
                    countDownLatch.countDown();
                }
                LogUtil.log("login2jonRoom. countDown------");
                countDownLatch = new CountDownLatch(1);
                ILiveLoginManager.getInstance().iLiveLogin(wxLoginBean.id, WXloginDoBean.getInstance().userSig,
                        new ILiveCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                LogUtil.log("login2jonRoom iLiveLogin onSuccess ");
                                //登录直播服务器成功
                                if (countDownLatch.getCount() > 0) {
                                    countDownLatch.countDown();
                                }

                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                LogUtil.log("login2joinRoom iLiveLogin onError  errCode==" + errCode);
                                LogUtil.log("login2joinRoom iLiveLogin onError  errMsg==" + errMsg);
                                //登录直播服务器错误
                            }
                        });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (countDownLatch.getCount() > 0) {
                    countDownLatch.await(10000, TimeUnit.MILLISECONDS);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Builds the join identity from the stored user id and the room id copied from the
                // intent.
                liveRoomBean = new LiveRoomBean();
                liveRoomBean.uid = wxLoginBean.id;
                liveRoomBean.roomnum = UserInfoBean.getInstance().roomid;
                LogUtil.log("iLiveLogin  uid==" + liveRoomBean.uid);
                LogUtil.log("iLiveLogin  roomnum==" + liveRoomBean.roomnum);
                // Fresh latch for joinRoom's success callback, which the final step waits on;
                // retries start again at 5.
                countDownLatch = new CountDownLatch(1);
                reTryCount = 5;
                joinRoom();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (countDownLatch.getCount() > 0) {
                    countDownLatch.await(2000, TimeUnit.MILLISECONDS);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Joins the live room as a viewer under the Guest2 role, with camera, mic and speaker left
     * off. Success starts loading the room data. Errors retry on handler every 2 s until
     * reTryCount runs out; then the activity leaves the room and closes.
     */
    private void joinRoom() {
        LogUtil.log("joinRoom....");
        ILVLiveRoomOption roomOption = new ILVLiveRoomOption(liveRoomBean.uid)
                .autoCamera(false)//不自动开摄像头
                .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                    @Override
                    public void onRoomDisconnect(int errCode, String errMsg) {
                        DebugLog.log("joinRoom onRoomDisconnect");
                    }
                })
                .videoMode(1)
                .controlRole("Guest2") //角色设置
                .authBits(34L)//权限设置
                .videoRecvMode(0)
                .setHostMirror(false)
                .autoSpeaker(false)
                .autoMic(false)
                .degreeFix(false);


        // The room id is copied again into liveRoomBean and parsed as an int; a non-numeric id
        // throws NumberFormatException here.
        ILVLiveManager.getInstance().joinRoom(Integer.parseInt(liveRoomBean.roomnum = UserInfoBean.getInstance().roomid)
                , roomOption
                , new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // If JoinRoomManager reports a quit, a late success is dropped, so no
                        // heartbeat, pages or notification start after leaving.
                        if (JoinRoomManager.getInstance().isQuit()) {
                            return;
                        }
                        JoinRoomManager.getInstance().onRoomJoined(UserInfoBean.getInstance().roomid);
                        // Releases the final wait of login2jionRoom.
                        if (countDownLatch.getCount() > 0) {
                            countDownLatch.countDown();
                        }
                        // Fetches room info on a background thread, then builds the screen from it
                        // on the UI thread; the result is used as a RoomUserlistBean.
                        getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                            @Override
                            public Object then(Task<LiveResultBean> task) throws Exception {

                                return task.getResult();
                            }
                        }, Task.BACKGROUND_EXECUTOR)
                                .continueWith(new Continuation<Object, Object>() {
                                    @Override
                                    public Object then(Task<Object> task) throws Exception {
                                        LogUtil.log("queueNumRequestqueueNumRequestqueueNumRequestqueueNumRequest");
                                        // Notifies the host of this viewer and arms the
                                        // QUEUENUMREQUEST watchdog, which a 2142 command clears.
                                        messageManager.sendNotification(UserInfoBean.getInstance().hostid);
                                        timeOutHandler.removeMessages(QUEUENUMREQUEST);
                                        timeOutHandler.sendEmptyMessageDelayed(QUEUENUMREQUEST,timeOutHandlerTime);

                                        ApiService.startHeartBeat();
                                        roomUserlistBean = (RoomUserlistBean) task.getResult();
                                        LogUtil.log("queueNumRequest roomUserlistBean ==" + roomUserlistBean);
                                        // Pages are rebuilt from scratch on each successful join.
                                        // Each image URL becomes a full-size ImageView that loads
                                        // over a placeholder, and the hit list is appended last.
                                        views = new ArrayList<>();
                                        for (int i = 0; i < roomUserlistBean.imageslist.size(); i++) {
                                            ImageView imageView = new ImageView(PlayActivity.this);
                                            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            imageView.setFocusable(false);
                                            imageView.setLayoutParams(layoutParams);
                                            new ImageLoader(PlayActivity.this, "0",
                                                    roomUserlistBean.imageslist.get(i)).into(imageView)
                                                    .setPlaceholder(R.mipmap.default_play)
                                                    .startLoad();
                                            views.add(imageView);
                                        }

                                        // Hit list page styling: transparent background, divider
                                        // and selector, with 21 dp spacing.
                                        playListView.setPadding(0, 7, 0, 0);
                                        playListView.setDivider(new ColorDrawable(0));
                                        playListView.setDividerHeight(DensityUtil.dip2px(PlayActivity.this, 21));
                                        playListView.setBackgroundColor(0x00000000);
                                        playListView.setFocusable(false);
                                        playListView.setSelector(new ColorDrawable(0));
                                        playListAdapter.setPlayBeans(roomUserlistBean.hitlist);
                                        views.add(playListView);
                                        viewPagerAdapter = new ViewPagerAdapter(views);
                                        viewPager.setAdapter(viewPagerAdapter);
                                        // First automatic pager step, after viewPagerTime.
                                        handler.sendEmptyMessageDelayed(VIEWPAGERHANDLER, viewPagerTime);

                                        return task.getResult();
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                        // These log lines run right after the fetch starts, so they appear before
                        // the pages exist.
                        setContent("进入房间成功");
                        setContent("hostid :" + UserInfoBean.getInstance().hostid);
                        setContent("uid :" + wxLoginBean.id);
                        setContent("roomnum :" + liveRoomBean.roomnum);
                        setContent("joinRoom：onSuccess");


                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                        DebugLog.log("joinRoom onError reTryCount==" + reTryCount);
                        // No retry happens after a quit.
                        if (JoinRoomManager.getInstance().isQuit()) {
                            return;
                        }
                        if (--reTryCount > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    joinRoom();
                                }
                            }, 2000);

                        } else {
                            // Out of attempts: release the room slot in JoinRoomManager, show one
                            // of two messages and close.
                            JoinRoomManager.getInstance().leaveRoom(UserInfoBean.getInstance().roomid);
                            //进入房间失败
                            DebugLog.log("joinRoom onError errCode==" + errCode);
                            DebugLog.log("joinRoom onError errCode==" + errMsg);
                            // Error 1101 or a missing AV context selects the initialization
                            // message; any other code selects the maintenance message.
                            if (errCode != 1101 && ILiveSDK.getInstance().getAVContext() != null) {
                                Toast.makeText(PlayActivity.this, R.string.Maintain, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PlayActivity.this, R.string.Initialization, Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    }
                });
    }




    @Override
    public void onLocalVoiceInteractionStopped() {
        super.onLocalVoiceInteractionStopped();
    }


    /**
     * Handles remote keys on release. BACK cancels a reservation while the user is queued (value
     * 0) and otherwise needs a double press to leave. LEFT and RIGHT move between the image pages
     * and the hit list. ENTER/center acts on the current CountManager value. MENU closes the room
     * in guest mode or opens DialogActivity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.log("playActivity onKeyUp: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (CountManager.getInstance().getValue() == 0) {
                    cancelReadyTimeOut();
                    showState(CANCEL, "");
                    setContent("取消上机");
                    return true;
                } else {
                    exit();
                    return true;
                }

            // LEFT only acts from the hit list page. It restores the title and arrows and, when
            // image pages exist, jumps to page 0 and restarts rotation.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (playListView == null || playGame || views == null) {
                    break;
                }
                int curPosition = viewPager.getCurrentItem();
                LogUtil.debug("curPosition  ==" + curPosition);
                if (curPosition == (views.size()-1)) {
                    head_tv.setText(R.string.toy_introduce);
                    handler.removeMessages(VIEWPAGERHANDLER);
                    key_right.setVisibility(View.VISIBLE);
                    key_left.setVisibility(View.GONE);
                    // Only the hit list page exists, so there is no page to go back to.
                    if (views.size() <= 1) {
                        break;
                    }
                    viewpagerIndex = 0;
                    viewPager.setCurrentItem(viewpagerIndex, false);
                    handler.removeMessages(VIEWPAGERHANDLER);
                    handler.sendEmptyMessageDelayed(VIEWPAGERHANDLER, viewPagerTime);
                    return true;
                }
                break;

            // RIGHT jumps straight to the hit list page if it has entries and is not already
            // shown, and stops rotation until LEFT restarts it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (playListView == null || playGame || views == null) {
                    break;
                }
                curPosition = viewPager.getCurrentItem();
                LogUtil.debug("curPosition  ==" + curPosition);
                if(roomUserlistBean.hitlist.size()<=0 || curPosition == (views.size() - 1)){break;}
                handler.removeMessages(VIEWPAGERHANDLER);
                head_tv.setText(R.string.play_record);
                viewPager.setCurrentItem(views.size() - 1, false);
                key_right.setVisibility(View.GONE);
                key_left.setVisibility(View.VISIBLE);
                LogUtil.log("onkey playBeanList ==" +  roomUserlistBean.hitlist);
                playListAdapter.setPlayBeans(roomUserlistBean.hitlist);
                return true;

            // Every path inside the synchronized block ends in break or return, so control never
            // falls through to MENU.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                synchronized (lock) {
                    LogUtil.log("PlayActivity onKeyUp state==" + CountManager.getInstance().getValue());
                    // A value of 99 or 98 ignores the press until a response changes the value.
                    if (CountManager.getInstance().getValue() == 99 || CountManager.getInstance().getValue() == 98) {
                        break;
                    } else if (CountManager.getInstance().getValue() == -1) {
                        // From -1, only modes 0 and 4 may play; other modes get the abnormal-mode
                        // toast.
                        if (CountManager.getInstance().getMode() != 0 && CountManager.getInstance().getMode() != 4) {
                            //异常模式提示
                            Toast.makeText(this, R.string.abnormal, Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            if (roomUserlistBean == null){ return true;}
                            // A request is sent only when the coin string parses to at least the
                            // price and is not zero. Coins "10" with price 10 sends a request;
                            // coins "0" with price 0 falls through to the guest dialog or the
                            // recharge prompt.
                            if ((WXloginDoBean.getInstance().coins != null && Integer.parseInt(WXloginDoBean.getInstance().coins) >= roomUserlistBean.price) && (Integer.parseInt(WXloginDoBean.getInstance().coins) != 0)) {
                                gameRequest();
                            } else if (CountManager.getInstance().getMode() == 4) {

                                // Guest mode without coins: offers login, which may open
                                // HomeActivity's account page when the screen was launched from
                                // configActivity, then closes.
                                DialogBuilder.create(this, R.style.theme_dialog)
                                        .setContent(new Guest2LoginDialog(ElnoroApplication.wx_login_coins), new DialogContent.ButtonListener() {
                                            @Override
                                            public void onNext() {
                                                FlagManager.getInstance().setEnabled(true);
                                                if ("configActivity".equals(getIntent().getStringExtra("activity"))) {
                                                    Intent intent = new Intent(PlayActivity.this, HomeActivity.class);
                                                    intent.putExtra("name", "account");
                                                    startActivity(intent);
                                                }
                                                FlagManager.getInstance().setEnabled(true);
                                                finish();
                                            }

                                            @Override
                                            public void onExecute() {

                                            }
                                        }).show();
                            } else {
                                moneyLack();
                            }
                            break;
                        }

                    } else if (CountManager.getInstance().getValue() == 2) {
                        // While the value is 2, ENTER is the grab.
                        control();
                        break;
                    }
                    // Values 0 and 1 reach this point without action; in READY the dialog handles
                    // confirmation.
                    break;
                }

            // MENU in guest mode leaves the room the same way as the guest login dialog; otherwise
            // it opens DialogActivity.
            case KeyEvent.KEYCODE_MENU:
                if (CountManager.getInstance().getMode() == 4) {
                    Toast.makeText(this, R.string.tourist_pattern, Toast.LENGTH_LONG).show();
                    FlagManager.getInstance().setEnabled(true);
                    if ("configActivity".equals(getIntent().getStringExtra("activity"))) {
                        Intent intent = new Intent(PlayActivity.this, HomeActivity.class);
                        intent.putExtra("name", "account");
                        startActivity(intent);
                    }
                    FlagManager.getInstance().setEnabled(true);
                    finish();
                    return true;
                } else {
                    Intent intent = new Intent(PlayActivity.this, DialogActivity.class);
                    startActivity(intent);
                }
                break;
        }
        // Keys not consumed above, including the cases that break, go to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only sends the cancel; callers move the screen back to INITIAL themselves.
     */
    private void cancelReadyTimeOut() {
        cancelGame();

    }

    /**
     * Grab: sets 99 so further ENTER presses are ignored until the game-end handling resets the
     * value. Hides the controls, dismisses the countdown and sends command 2133 to the host.
     */
    private void control() {
        setContent("按了下抓按钮");
        CountManager.getInstance().setValue(99);
        play_layout.setVisibility(View.GONE);
        clickBtn.setBackgroundResource(R.mipmap.btn_game_7);
        SoundManager.getInstance().playTake();
        if(gameTimeOutToast!=null){
            gameTimeOutToast.dismiss();
        }
        messageManager.sendCommand(2133, UserInfoBean.getInstance().hostid);
    }

    /**
     * Takes the machine after READY or from a replay button: sets 99, sends the response with the
     * host and vm room ids, and arms the STARTGAMEREQUEST watchdog that a 2140 command clears.
     */
    private void joinGame() {
        setContent("按了上麦按钮");
        CountManager.getInstance().setValue(99);
        SoundManager.getInstance().playReadyGo();
        messageManager.sendResponse(UserInfoBean.getInstance().hostid,UserInfoBean.getInstance().vm_roomid);

        timeOutHandler.removeMessages(STARTGAMEREQUEST);
        timeOutHandler.sendEmptyMessageDelayed(STARTGAMEREQUEST, timeOutHandlerTime);

    }

    /**
     * Sends the cancel and arms the CANCELGAMEREQUEST watchdog that a 2137 command clears; it does
     * not change CountManager.
     */
    private void cancelGame() {
        setContent("按了取消按钮");
        messageManager.cancelGameRequest(UserInfoBean.getInstance().hostid);
        timeOutHandler.removeMessages(CANCELGAMEREQUEST);
        timeOutHandler.sendEmptyMessageDelayed(CANCELGAMEREQUEST,timeOutHandlerTime);
    }


    /**
     * Reserves a turn: sets 99, sends the request and arms the JOINGAMEREQUEST watchdog that a
     * 2135 command clears.
     */
    private void gameRequest() {
        setContent("按了预约按钮");
        CountManager.getInstance().setValue(99);
        messageManager.sendRequest(UserInfoBean.getInstance().hostid,UserInfoBean.getInstance().vm_roomid);
        timeOutHandler.removeMessages(JOINGAMEREQUEST);
        timeOutHandler.sendEmptyMessageDelayed(JOINGAMEREQUEST,timeOutHandlerTime);

    }


    /**
     * During play, each D-pad direction sends its own command code to the host as soon as the key
     * goes down and plays the move sound. The event still reaches the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("playActivity onKeyDown: " + keyCode);
        if (playGame) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    LogUtil.log("KEYCODE_DPAD_UP");
                    setContent("当前按了上");
                    messageManager.sendCommand(0x0852, UserInfoBean.getInstance().hostid);
                    SoundManager.getInstance().playMove();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    LogUtil.log("KEYCODE_DPAD_LEFT");
                    setContent("当前按了左");
                    messageManager.sendCommand(0x0853, UserInfoBean.getInstance().hostid);
                    SoundManager.getInstance().playMove();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    LogUtil.log("KEYCODE_DPAD_RIGHT");
                    setContent("当前按了右");
                    messageManager.sendCommand(0x0854, UserInfoBean.getInstance().hostid);
                    SoundManager.getInstance().playMove();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    setContent("当前按了下");
                    LogUtil.log("KEYCODE_DPAD_DOWN");
                    messageManager.sendCommand(0x0851, UserInfoBean.getInstance().hostid);
                    SoundManager.getInstance().playMove();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes onStart and the join. It clears all handler work, including the delayed join and any
     * pending join retry, stops the heartbeat and the notice scroll, cancels an outstanding
     * request, quits the room, reports the exit and logs out of the SDK.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(VIEWPAGERHANDLER);
        timeOutHandler.removeMessages(QUEUENUMREQUEST);
        timeOutHandler.removeMessages(JOINGAMEREQUEST);
        timeOutHandler.removeMessages(STARTGAMEREQUEST);
        timeOutHandler.removeMessages(CANCELGAMEREQUEST);
        handler.removeMessages(MONEYLACK);
        handler.removeMessages(readyTimeOut);
        if(gameTimeOutToast!=null){
            gameTimeOutToast.dismiss();
        }
        ApiService.stopHeartBeat();
        if(msgTv!=null){
            msgTv.stopScroll();
            msgTv=null;
        }
        // This check must run before CountManager is reset to -1 below; otherwise the cancel would
        // never be sent.
        if (CountManager.getInstance().getValue() != -1) {
            messageManager.cancelGameRequest(UserInfoBean.getInstance().hostid);
        }
        // The quit and the exit report run as tasks whose results are ignored.
        quitRoom().continueWith(null, Task.BACKGROUND_EXECUTOR);
        reportExit().continueWith(null, Task.UI_THREAD_EXECUTOR);
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.log("playActivity  iLiveLogout onSuccess");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.log("playActivity  iLiveLogout onError  errCode==" + errCode);
                LogUtil.log("playActivity  iLiveLogout onError  errMsg==" + errMsg);
            }
        });
        // Leaves the shared counter at -1 for the next room.
        CountManager.getInstance().setValue(-1);
        LiveMsgObservable.getInstance().deleteObserver(this);

    }

    /**
     * Debug log text; each setContent call appends one line.
     */
    StringBuffer buffer = new StringBuffer();

    /**
     * Appends a line to the debug log and shows it. It is called from SDK callbacks off the main
     * thread as well, and in that case the text update is posted to the UI thread.
     */
    public void setContent(String content) {
        buffer.append(content + "\n");
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(buffer.toString());
                }
            });
        } else {
            textView.setText(buffer.toString());
        }

        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void update(Observable o, Object arg) {
        LiveMsgObservable.MessageBean messageBean = (LiveMsgObservable.MessageBean) arg;
        LogUtil.log("________________");
        if (messageBean.getObject() instanceof ILVCustomCmd) {
            ILVCustomCmd ilvCustomCmd = (ILVCustomCmd) messageBean.getObject();
            messageReponse(ilvCustomCmd.getCmd(), ilvCustomCmd.getParam());
        } else if (messageBean.getObject() instanceof TIMMessage) {
            TIMMessage timMessage = (TIMMessage) messageBean.getObject();
            if (timMessage.getElement(0) instanceof TIMCustomElem) {
                TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                try {
                    JSONObject jsonObject = new JSONObject(new String(elem.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } else if (messageBean.getObject() instanceof ILVText) {
            ILVText ilvText = (ILVText) messageBean.getObject();
        }
    }


    /**
     * Handles host commands whose param is '#'-separated. Most branches refetch room info on a
     * background thread and apply it on the UI thread. Commands 2135 and 2140 carry a status in
     * field 0 and a countdown in field 1, and their param must have both fields.
     */
    private void messageReponse(int cmd, final String param) {
        LogUtil.log("messageReponse cmd==0x" + Integer.toHexString(cmd));
        LogUtil.log("messageReponse param==" + param);
        // Reservation response, ignored when the value is 98. "1#0" shows LINEUP, "0#15" opens
        // READY with a 15 s countdown, and "-1#0" returns to INITIAL; the JOINGAMEREQUEST watchdog
        // is cleared in every case.
        if (cmd == 2135) {
            if (CountManager.getInstance().getValue() != 98) {
                String result = param.split("#")[0];
                readyTimeOut = Integer.parseInt(param.split("#")[1]);
                timeOutHandler.removeMessages(JOINGAMEREQUEST);
                if ("1".equals(result)) {
                    showState(LINEUP, "");
                } else if ("0".equals(result)) {
                    showState(READY, "");
                } else if ("-1".equals(result)) {
                    showState(INITIAL,"");
                }
            }
        } else if (cmd == 2137) {
            // Cancel acknowledgment; the two param cases only log different lines.
            timeOutHandler.removeMessages(CANCELGAMEREQUEST);
            if ("0".equals(param)) {
                setContent("取消成功");
            } else {
                setContent("取消游戏成功");
            }
        } else if (cmd == 2161) {
            // Refetches room info and redraws the queue text, button and hit list from it.
            getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                @Override
                public Object then(Task<LiveResultBean> task) throws Exception {

                    return task.getResult();
                }
            }, Task.BACKGROUND_EXECUTOR)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            RoomUserlistBean bean = (RoomUserlistBean) task.getResult();
                            roomRefresh(param, bean);
                            return task.getResult();
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else if (cmd == 2162) {
            // playRefresh first stores the new info in roomUserlistBean, so roomRefresh below
            // works on the same data.
            getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                @Override
                public Object then(Task<LiveResultBean> task) throws Exception {
                    return task.getResult();
                }
            }, Task.BACKGROUND_EXECUTOR)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            RoomUserlistBean bean = (RoomUserlistBean) task.getResult();
                            playRefresh(param, bean);
                            roomRefresh(param, roomUserlistBean);
                            return task.getResult();
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else if (cmd == 2163) {
            setContent("游戏结束");
            // Nothing uses the result of this room fetch; showState(END) and the role change run
            // at once without waiting for it.
            getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                @Override
                public Object then(Task<LiveResultBean> task) throws Exception {

                    return task.getResult();
                }
            }, Task.BACKGROUND_EXECUTOR)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            return task.getResult();
                        }
                    }, Task.UI_THREAD_EXECUTOR);
            showState(END, param);
            downToNorMember();
            LogUtil.log("GAMEOVER ");
        } else if (cmd == 2140) {
            // Start response. Status 0 or 1 raises this user to a video member and enters ONWHEAT,
            // the two differing only in the log line; status -1 returns to INITIAL.
            timeOutHandler.removeMessages(STARTGAMEREQUEST);
            LogUtil.log("CMD_C2C_START_GAME_RESPONSE  param==" + param);
            String status = param.split("#")[0];
            playTimeOut=Integer.parseInt(param.split("#")[1]);
            if ("0".equals(status)) {
                //开始游戏
                setContent("游戏上麦成功");
                upToVideoMember();
                showState(ONWHEAT, "");
            } else if ("-1".equals(status)) {
                showState(INITIAL, "");
            } else if ("1".equals(status)) {
                upToVideoMember();
                setContent("游戏重连成功");
                showState(ONWHEAT, "");
            }
        } else if (cmd == 2142) {
            // Clears the QUEUENUMREQUEST watchdog armed after joining; both continuations run on
            // the UI thread.
            timeOutHandler.removeMessages(QUEUENUMREQUEST);
            getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                @Override
                public Object then(Task<LiveResultBean> task) throws Exception {

                    return task.getResult();
                }
            }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            RoomUserlistBean bean = (RoomUserlistBean) task.getResult();
                            watchRefresh(param, bean);

                            return task.getResult();
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Stores bean as the room info. Then, when param has at least five '#' fields (field 2 the
     * player id, 3 the head image URL, 4 the name), it shows the player banner. An empty player id
     * leaves the banner unchanged, and an empty name keeps the old name.
     */
    private void playRefresh(String param, RoomUserlistBean bean) {
        LogUtil.log("userRefresh roomUserBean==" + bean);
        LogUtil.log("userRefresh param==" + param);
        roomUserlistBean = bean;
        if (!TextUtils.isEmpty(param)) {
            if (param.split("#").length > 4) {
                String playerId = param.split("#")[2];
                String userName = param.split("#")[4];
                String headImage = param.split("#")[3];

                if (!TextUtils.isEmpty(playerId)) {
                    if (!TextUtils.isEmpty(userName)) {
                        hitUsernameTv.setText(userName);
                    }
                    isGame.setText(R.string.Grab);
                    play_detail_layout.setVisibility(View.VISIBLE);

                    new ImageLoader(PlayActivity.this,playerId,headImage).into(hitHeadimageIv)
                            .setPlaceholder(R.mipmap.headportrait_d).startLoad();
                }

            }

        }
    }

    /**
     * Shows the watcher count and up to three avatars from userlist, in order: with 2 watchers the
     * third avatar is hidden, and with none the whole row is. When field 5 of param equals this
     * user's id, the player banner and the room text are refreshed as well.
     */
    private void watchRefresh(String param, RoomUserlistBean roomInfoBean) {
        watch_num.setText(roomInfoBean.userlist.size() + getString(R.string.Watching));

        headimage_layout.setVisibility(View.VISIBLE);
        headimage_layout_headimage2.setVisibility(View.VISIBLE);
        headimage_layout_headimage3.setVisibility(View.VISIBLE);

        for (int i = 0; i < roomInfoBean.userlist.size(); i++) {



            if (i == 0) {
                new ImageLoader(this,roomInfoBean.userlist.get(i).id,roomInfoBean.userlist.get(i).headimg)
                        .into(headimage_layout_headimage1).setPlaceholder(R.mipmap.headportrait_f).startLoad();
            } else if (i == 1) {
                new ImageLoader(this,roomInfoBean.userlist.get(i).id,roomInfoBean.userlist.get(i).headimg)
                        .into(headimage_layout_headimage2).setPlaceholder(R.mipmap.headportrait_f).startLoad();
            } else if (i ==  2) {
                new ImageLoader(this,roomInfoBean.userlist.get(i).id,roomInfoBean.userlist.get(i).headimg)
                        .into(headimage_layout_headimage3).setPlaceholder(R.mipmap.headportrait_f).startLoad();
            }
        }
        if(roomInfoBean.userlist.size()<1){
            headimage_layout.setVisibility(View.GONE);
        }else if(roomInfoBean.userlist.size()<2){
            headimage_layout_headimage2.setVisibility(View.GONE);
        }else if(roomInfoBean.userlist.size()<3){
            headimage_layout_headimage3.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(param) && (param.split("#").length > 5)) {
            String playId = param.split("#")[5];
            if (WXloginDoBean.getInstance().id.equals(playId)) {
                playRefresh(param, roomInfoBean);
                roomRefresh(param, roomInfoBean);

            }
        }
    }

    /**
     * Redraws the price, queue text, action button and hit list from room info and an optional
     * param whose field 1 is a queue number and field 2 a hit flag.
     */
    private void roomRefresh(final String param, RoomUserlistBean roomInfoBean) {

        LogUtil.log("roomRefresh param== " + param);
        LogUtil.log("roomRefresh roomUserlistBean ==" + roomInfoBean);
        priceOnceTv.setText(String.valueOf(roomInfoBean.price + getString(R.string.currency)));

       String hitFlag=null;
        if (!TextUtils.isEmpty(param)) {
            if (param.split("#").length > 0) {
                int stateCo = Integer.parseInt(param.split("#")[0]);
            }
            if (param.split("#").length > 1) {
                queueSize = Integer.parseInt(param.split("#")[1]);
            }
            if (param.split("#").length > 2) {
                 hitFlag = param.split("#")[2];
            }
        }
        roomUserlistBean = roomInfoBean;
        // While the user is queued, the queue number becomes this user's position: with queue ids
        // [a, b, me] it is 2. If the user is not in the list, the param value stays.
        if (CountManager.getInstance().getValue() == 0) {
            for (int i = 0; i < roomInfoBean.queue.size(); i++) {
                RoomUserBean bean = roomInfoBean.queue.get(i);
                LogUtil.log("roomRefresh queue : " + bean.nickname);
                if (WXloginDoBean.getInstance().id.equals(bean.id)) {
                    queueSize = i;
                    break;
                }
            }
        }

        LogUtil.log("roomRefresh queueSize : " + queueSize);
        // With a param, the text depends on the phase. Queued shows the cancel hint; otherwise an
        // empty queue with no hit flag shows the press-OK hint, and any other case the reservable
        // hint. Without a param, the full queue length is shown.
        if (!TextUtils.isEmpty(param)) {
            if(CountManager.getInstance().getValue() == 0) {
                // Html.fromHtml renders the queue number in the colour of the font tag.
                mRoomContent.setText(Html.fromHtml((getString(R.string.currently_there_is) + "<font color='#e59a38' >" + queueSize) + "</font>" + getString(R.string.cancel_reservation)));
            }else{
                if(queueSize==0&&TextUtils.isEmpty(hitFlag)){
                    mRoomContent.setText(Html.fromHtml((getString(R.string.currently_there_is) + "<font color='#e59a38' >" + queueSize) + "</font>" + getString(R.string.press_ok_to_make)));
                }else{
                    mRoomContent.setText(Html.fromHtml((getString(R.string.currently_there_is) + "<font color='#e59a38' >" + queueSize) + "</font>" + getString(R.string.reservable)));
                }
            }
        } else {
            mRoomContent.setText(Html.fromHtml((getString(R.string.currently_there_is) + "<font color='#e59a38' >" + roomInfoBean.queue.size()) + "</font>" + getString(R.string.reservable)));
        }
        // When the value is -1, the state reset and the button image are posted to handler. An
        // empty queue without a hit flag gets btn_game_6; any other case gets btn_game_1.
        if (CountManager.getInstance().getValue() == -1) {
            // Copied to a final local so the runnable can read it.
            final  String hitFlag0=hitFlag;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showState(INITIAL, param);
                    if (queueSize == 0) {
                        if(TextUtils.isEmpty(hitFlag0)){
                            clickBtn.setBackgroundResource(R.mipmap.btn_game_6);
                        }else{
                            clickBtn.setBackgroundResource(R.mipmap.btn_game_1);
                        }
                    } else {
                        clickBtn.setBackgroundResource(R.mipmap.btn_game_1);
                    }
                }
            });

        }
        playListAdapter.setPlayBeans(roomInfoBean.hitlist);
    }


    /**
     * Applies the queued look: a log line and the queued button image.
     */
    private void joinGameResponse() {
        setContent("请求加入排队");
        clickBtn.setBackgroundResource(R.mipmap.btn_game_5);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogBuilder != null) {
            mDialogBuilder.dismiss2();
        }

    }



    /**
     * Background fetch of room info for the vm room id; callers cast the result to
     * RoomUserlistBean.
     */
    private Task<LiveResultBean> getRoomInfo() {
        return Task.call(new Callable<LiveResultBean>() {
            @Override
            public LiveResultBean call() throws Exception {
                return ApiService.getRoomInfo(PlayActivity.this, UserInfoBean.getInstance().vm_roomid);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Loads notices in the background and, if any came back, starts the scrolling banner with the
     * first text; scrollCallback then rotates through the rest. The first get needs at least one
     * non-null content.
     */
    private void showNoticeList() {
        Task.call(new Callable<NoticeListBean>() {
            @Override
            public NoticeListBean call() throws Exception {
                return (NoticeListBean) ApiService.getNotices(PlayActivity.this);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<NoticeListBean, Object>() {
            @Override
            public Object then(Task<NoticeListBean> task) throws Exception {
                NoticeListBean bean = task.getResult();
                if (bean != null) {
                    // Looked up each time, because onStop sets msgTv to null.
                    msgTv = (ScrollTextView) findViewById(R.id.msg_tv);
                    msgTv.setScrollCallback(scrollCallback);

                    dataSize = bean.noticeBeans.size();
                    ArrayList<NoticeBean> beans = bean.noticeBeans;
                    ArrayList<String> contents = new ArrayList<String>();
                    for (int i = 0; i < beans.size(); i++) {
                        String content = beans.get(i).content;
                        if (content != null) {
                            contents.add(content);
                        }
                    }
                    PlayActivity.this.contents = contents;
                    adIndex = 0;
                    msgTv.setText(contents.get(adIndex));
                    // Stopping before starting restarts the scroll with the new text.
                    msgTv.stopScroll();
                    msgTv.startScroll();

                    adLinear.setVisibility(View.VISIBLE);

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    /**
     * Quits the live room without an executor, then waits up to 2 s on a background thread for
     * success. Both outcomes tell JoinRoomManager the room was left, but only success counts the
     * latch down, so an error makes the wait run the full 2 s.
     */
    private Task<Void> quitRoom() {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogUtil.log("quitRoom");
                quitCountDownLatch = new CountDownLatch(1);
                ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        JoinRoomManager.getInstance().quitRoom(UserInfoBean.getInstance().roomid);
                        LogUtil.log("quitRoom onSuccess");
                        if (quitCountDownLatch.getCount() > 0) {
                            quitCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        JoinRoomManager.getInstance().quitRoom(UserInfoBean.getInstance().roomid);
                        LogUtil.log("quitRoom onError");
                    }
                });
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (quitCountDownLatch.getCount() > 0) {
                    quitCountDownLatch.await(2000, TimeUnit.MILLISECONDS);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    /**
     * Raises this user to the LiveGuest role on the UI thread; the outcome is only logged.
     */
    private Task<Void> upToVideoMember() {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ILVLiveManager.getInstance().upToVideoMember("LiveGuest", false, false, new ILiveCallBack<ILVChangeRoleRes>() {
                    @Override
                    public void onSuccess(ILVChangeRoleRes data) {
                        LogUtil.log("upToVideoMember onSuccess");
                        setContent("upToVideoMember：onSuccess");
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        setContent("upToVideoMember：onError");
                        LogUtil.log("upToVideoMember onError errCode==" + errCode);
                        LogUtil.log("upToVideoMember onError errMsg==" + errMsg);
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Returns this user to the Guest role after a game; the outcome is only logged.
     */
    private Task<Void> downToNorMember() {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                ILVLiveManager.getInstance().downToNorMember("Guest", new ILiveCallBack<ILVChangeRoleRes>() {
                    @Override
                    public void onSuccess(ILVChangeRoleRes data) {
                        LogUtil.log("downToNorMember onSuccess");
                        setContent("downToNorMember：onSuccess");
                        //房间角色变更成功
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        setContent("downToNorMember：onError");
                        LogUtil.log("downToNorMember onError errCode==" + errCode);
                        LogUtil.log("downToNorMember onError errMsg==" + errMsg);
                    }
                });
                return null;
            }
        });
    }


    /**
     * Background fetch of the coin balance using the login token; callers then read the balance
     * from WXloginDoBean.
     */
    private Task<CoinsBean> getCoins() {
        return Task.call(new Callable<CoinsBean>() {
            @Override
            public CoinsBean call() throws Exception {
                return ApiService.getCoins(WXloginDoBean.getInstance().token);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }



    /**
     * Background report that this user left the host's room.
     */
    private Task<String> reportExit() {
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ApiService.reportExit(PlayActivity.this, UserInfoBean.getInstance().hostid);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    /**
     * Leaves on a second back press within 2000 ms. mExitTime starts at 0, so the first press only
     * shows the hint. A press at 10000 ms shows it; one at 11500 ms (1500 ms later) finishes; one
     * at 12500 ms would show the hint again.
     */
    public void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(PlayActivity.this, R.string.one_more_exit_room, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * Applies a local state to the views and to CountManager; called from command handling, key
     * handling and the dialogs.
     */
    private void showState(int state, String param) {
        switch (state) {
            // Back to idle: value -1, room text visible, play controls hidden, moves disabled.
            case INITIAL:
                CountManager.getInstance().setValue(-1);
                if (mRoomContent.getVisibility() != View.VISIBLE) {
                    mRoomContent.setVisibility(View.VISIBLE);
                }
                if (play_layout.getVisibility() == View.VISIBLE) {
                    play_layout.setVisibility(View.GONE);
                }
                if (playGame) {
                    playGame = false;
                }

                break;

            // Queued, unless the value is already 1, in which case a later LINEUP is ignored. Sets
            // the value to 0 and rewrites the queue text 200 ms later on handler.
            case LINEUP:
                if (CountManager.getInstance().getValue() != 1) {
                    joinGameResponse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRoomContent.setText(Html.fromHtml((getString(R.string.currently_there_is) + "<font color='#e59a38' >" + queueSize) + getString(R.string.cancel_reservation) + "</font>"));
                        }
                    }, 200);
                    LogUtil.log("currentState  ==0 ");
                    setContent("加入游戏排队成功");
                    CountManager.getInstance().setValue(0);
                }
                break;

            // Ready: value 1 and a countdown dialog that is built once and reused. Confirm calls
            // joinGame; cancel, back and timeout send the cancel and return to INITIAL. Timeout
            // also starts a room fetch whose result nothing uses.
            case READY:
                LogUtil.log("ready  ready--");
                mRoomContent.setText(R.string.queue_up);
                setContent("排队结束，可以准备上麦");
                clickBtn.setBackgroundResource(R.mipmap.btn_game_6);
                CountManager.getInstance().setValue(1);
                if(timeOutDialog==null){
                    timeOutDialog = new TimeoutDialog(PlayActivity.this, new TimeoutDialog.TimeoutListener() {
                        @Override
                        public void onConfirm() {
                            joinGame();
                        }

                        @Override
                        public void onCancel() {
                            setContent("取消上机超时");
                            cancelReadyTimeOut();
                            showState(INITIAL, "");
                        }

                        @Override
                        public void onTimeout() {
                            cancelReadyTimeOut();
                            setContent("确认上机超时");
                            getRoomInfo().continueWith(new Continuation<LiveResultBean, Object>() {
                                @Override
                                public Object then(Task<LiveResultBean> task) throws Exception {

                                    return task.getResult();
                                }
                            }, Task.BACKGROUND_EXECUTOR)
                                    .continueWith(new Continuation<Object, Object>() {
                                        @Override
                                        public Object then(Task<Object> task) throws Exception {
                                            return task.getResult();
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);


                            showState(INITIAL, "");
                        }

                        @Override
                        public void onBack() {
                            cancelReadyTimeOut();
                            showState(INITIAL, "");
                            setContent("取消上机超时");
                        }
                    });
                }
                // Each time the dialog shows, it restarts from the seconds given in the latest
                // 2135 command.
                timeOutDialog.setRemainingSeconds(readyTimeOut);
                timeOutDialog.show();

                break;

            // Playing: value 2, controls visible, balance refreshed, and the countdown started
            // with playTimeOut.
            case ONWHEAT:
                playGame = true;
                getCoins().continueWith(new Continuation<CoinsBean, Object>() {
                    @Override
                    public Object then(Task<CoinsBean> task) throws Exception {
                        balanceTv.setText(WXloginDoBean.getInstance().coins + getString(R.string.currency));
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                CountManager.getInstance().setValue(2);
                mRoomContent.setVisibility(View.GONE);
                play_layout.setVisibility(View.VISIBLE);
                clickBtn.setBackgroundResource(R.mipmap.btn_game_3);

                if (gameTimeOutToast == null) {
                    gameTimeOutToast = new TimeOutToast(this, new TimeOutToast.OnTimeoutListener() {
                        @Override
                        public void onTimeout() {
                            // When the countdown ends, the controls hide but the value stays 2, so
                            // ENTER still sends the grab.
                            CountManager.getInstance().setValue(2);
                            play_layout.setVisibility(View.GONE);
                            clickBtn.setBackgroundResource(R.mipmap.btn_game_7);
                        }
                    });
                }
                gameTimeOutToast.show(playTimeOut);

                break;
            // Game end needs four '#' fields: result, player id, score and time. Every viewer
            // hides the play views, but only the player whose id matches this user gets a result
            // dialog and returns to -1.
            case END:
                if (gameTimeOutToast != null) {
                    gameTimeOutToast.dismiss();
                }
                play_detail_layout.setVisibility(View.GONE);
                mRoomContent.setVisibility(View.VISIBLE);
                play_layout.setVisibility(View.GONE);
                if (playGame) {
                    playGame = false;
                }

                LogUtil.log("gameEnd param==" + param);
                int result = Integer.parseInt(param.split("#")[0]);
                String playerId = param.split("#")[1];
                String score = param.split("#")[2];
                String timeOut = param.split("#")[3];
                LogUtil.log("startGameTimeOut timeOut==" + timeOut);
                Log.i(TAG, "gameEnd--score==" + score);
                Log.i(TAG, "(StatusManager.getInstance().getUserPlayState()  ==" + CountManager.getInstance().getValue());
                String toy_title = roomUserlistBean.toy_title;
                String toy_cover = roomUserlistBean.toy_cover;
                if (!TextUtils.isEmpty(playerId) && (playerId.trim().equals(wxLoginBean.id))) {
                    CountManager.getInstance().setValue(-1);
                    playIndex++;
                    // playIndex counts this user's games. When the price is at most 3 and this is
                    // the fifth or later game since a reset, the dialogs whose buttons only reset
                    // the count are shown. At price 3, games 1 to 4 show the replay dialogs and
                    // game 5 shows this variant; at price 4 the replay dialogs always show.
                    if (roomUserlistBean.price <= 3 && playIndex > 4) {
                        if (result == 1) {
                            SoundManager.getInstance().playResultSucceed();
                            DialogBuilder.create(this, R.style.theme_dialog)
                                    .setContent(new CatchSuccessDialog(toy_title, toy_cover, score, timeOut), new DialogContent.ButtonListener() {
                                        @Override
                                        public void onNext() {
                                            LogUtil.log("PlayActivity playTimeOut ------");
                                            playIndex = 0;
                                        }

                                        @Override
                                        public void onExecute() {
                                            playIndex = 0;
                                        }
                                    })
                                    .show();
                        } else {
                            SoundManager.getInstance().playResultFailed();
                            DialogBuilder.create(this, R.style.theme_dialog)
                                    .setContent(new NotCatchPlayOutDialog(score, timeOut), new DialogContent.ButtonListener() {
                                        @Override
                                        public void onNext() {
                                            playIndex = 0;
                                        }

                                        @Override
                                        public void onExecute() {
                                            playIndex = 0;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // Replay dialogs: onNext takes the machine again through joinGame if the
                        // coins cover the price, and otherwise offers guest login or a recharge;
                        // onExecute sends the cancel.
                        if (result == 1) {
                            SoundManager.getInstance().playResultSucceed();
                            DialogBuilder.create(this, R.style.theme_dialog)
                                    .setContent(new CatchDollDialog(toy_title, toy_cover, score, timeOut), new DialogContent.ButtonListener() {
                                        @Override
                                        public void onNext() {
                                            if ((WXloginDoBean.getInstance().coins != null && Integer.parseInt(WXloginDoBean.getInstance().coins) >= roomUserlistBean.price)) {
                                                    joinGame();
                                            } else {
                                                if (CountManager.getInstance().getMode() == 4) {
                                                    showGuestDialog();
                                                } else {
                                                    moneyLack();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onExecute() {
                                            cancelGame();
                                        }
                                    })
                                    .show();
                        } else {
                            SoundManager.getInstance().playResultFailed();
                            // Kept in mDialogBuilder so onDestroy can dismiss it.
                            mDialogBuilder = DialogBuilder.create(this, R.style.theme_dialog)
                                    .setContent(new NotCatchDialog(score, timeOut), new DialogContent.ButtonListener() {
                                        @Override
                                        public void onNext() {
                                            if ((WXloginDoBean.getInstance().coins != null && Integer.parseInt(WXloginDoBean.getInstance().coins) >= roomUserlistBean.price)) {
                                                    joinGame();
                                            } else {
                                                if (CountManager.getInstance().getMode() == 4) {
                                                    showGuestDialog();
                                                } else {
                                                    moneyLack();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onExecute() {
                                            cancelGame();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                break;
            // CANCEL behaves the same as INITIAL.
            case CANCEL:
                showState(INITIAL, "");
                break;
        }
    }

    /**
     * Shows the recharge hint and opens DialogActivity through handler.
     */
    private void moneyLack() {
        Toast.makeText(PlayActivity.this, getString(R.string.please_recharge), Toast.LENGTH_LONG).show();
        handler.sendEmptyMessage(MONEYLACK);
    }

    /**
     * Guest login offer: onNext enables FlagManager, opens HomeActivity's account page when the
     * screen was launched from configActivity, then closes this room.
     */
    private void showGuestDialog() {
        DialogBuilder.create(this, R.style.theme_dialog)
                .setContent(new Guest2LoginDialog(ElnoroApplication.wx_login_coins), new DialogContent.ButtonListener() {
                    @Override
                    public void onNext() {
                        FlagManager.getInstance().setEnabled(true);
                        if ("configActivity".equals(getIntent().getStringExtra("activity"))) {
                            Intent intent = new Intent(PlayActivity.this, HomeActivity.class);
                            intent.putExtra("name", "account");
                            startActivity(intent);
                        }
                        FlagManager.getInstance().setEnabled(true);
                        finish();
                    }

                    @Override
                    public void onExecute() {

                    }
                }).show();
    }
}
