/*
 * Lets the user choose which prizes to mail, listing every toy in a horizontal RecyclerView, all
 * selected at first, above the shipping address read from the WXloginDoBean singleton. selectedMap
 * holds the selection; it is given to the adapter in onShow, item clicks write through
 * adapter.getSelectedMap(), and the counts are recomputed from selectedMap to update the tip and
 * mail button text. The mail button turns selected toy ids into a JSONArray for the callback's
 * onData, and cancel dismisses and calls onSuccess, each after casting the callback to
 * ResultCallback. createContent must run before onShow, and onShow before any click, because
 * onShow creates the adapter that both click paths read.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.ApiService;
import com.elnoro.zhuawawa.bean.MytoyBean;
import com.elnoro.zhuawawa.bean.WXloginDoBean;
import com.elnoro.zhuawawa.ui.adapter.MailDollAdapter;
import com.elnoro.zhuawawa.util.TextUtil;
import com.elnoro.zhuawawa.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class MailDollDialog implements View.OnClickListener, MailDollAdapter.MailDollClickListener, DialogContent {
    /**
     * Static, so all instances share one counter; it is reset to 0 on creation, back, mail and
     * cancel, and moved up or down by item clicks.
     */
    private static int count = 0;
    private RecyclerView recyclerView;
    private Context context;
    private List<MytoyBean> toys;
    private TextView nameTv;
    private TextView dollNumber;
    private TextView dollNumberSelected;
    private Button mailButton;
    private TextView tipTV;
    private TextView phoneTv;
    private TextView addressTv;
    private MailDollAdapter adapter;
    /**
     * Reused buffer of selected toy ids, cleared and refilled on each mail click; its size picks
     * which check applies.
     */
    private List<String> list = new ArrayList<>();
    private final int cost;
    /**
     * Static, so the 2-second click window is shared by all instances.
     */
    private static long lastClickTime = 0;
    /**
     * Keys are the toy beans themselves, so lookups follow MytoyBean's equals and hashCode; the
     * LinkedHashMap keeps insertion order.
     */
    private HashMap<MytoyBean,Boolean> selectedMap = new LinkedHashMap<>();


    public MailDollDialog(List<MytoyBean> toys, int cost) {
        this.toys = toys;
        this.cost = cost;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public ViewGroup createContent(DialogBuilder builder, Callback callback) {
        count = 0;
        // Rebuilt on every creation, so each opening starts with all toys selected.
        selectedMap = buildSelectionMap(toys);
        final Dialog dialog = builder.getDialog();
        context = builder.getContext();
        // The first back press resets the counter and dismisses; false is returned, so the key
        // event is not consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    count = 0;
                    dialog.dismiss();
                }
                return false;
            }
        });
        ViewGroup dialogView = (ViewGroup) View.inflate(builder.getContext(), R.layout.dialog_gift_send, null);
        recyclerView = dialogView.findViewById(R.id.recyclerview);
        dollNumber = dialogView.findViewById(R.id.doll_number);
        dollNumberSelected = dialogView.findViewById(R.id.doll_number_selected);
        tipTV = dialogView.findViewById(R.id.tip);
        addressTv = dialogView.findViewById(R.id.address);
        mailButton = dialogView.findViewById(R.id.button_maile);
        nameTv = dialogView.findViewById(R.id.user_name);
        phoneTv = dialogView.findViewById(R.id.phone_number);
        Button changeAddressBt = dialogView.findViewById(R.id.button_change_address);
        nameTv.setText(context.getString(R.string.name) + WXloginDoBean.getInstance().addrBean.name);
        phoneTv.setText(context.getString(R.string.call) + WXloginDoBean.getInstance().addrBean.phone);
        addressTv.setText(context.getString(R.string.address) + WXloginDoBean.getInstance().addrBean.address);
        changeAddressBt.setOnClickListener(this);

        Button cancel = dialogView.findViewById(R.id.button_cancel);

        dollNumber.setText(context.getString(R.string.prize) + toys.size() + context.getString(R.string.choice));
        // Every toy is selected at this point, so for distinct beans this equals toys.size().
        String tempText = String.valueOf(countSelected(toys)) + context.getString(R.string.individual);

        // With one toy, the button shows the cost; with several, all are selected, so the button
        // keeps its layout text.
        if (toys.size() == 1) {
            tipTV.setText(context.getString(R.string.mail_1) + cost + context.getString(R.string.cost));
            mailButton.setText(cost + context.getString(R.string.elnoro_currency));
        } else {
            tipTV.setText(context.getString(R.string.mail_2) + cost + context.getString(R.string.cost));
        }
        // Colours from index 0 to length minus one, leaving out only the final character of the
        // text.
        TextUtil.setColorText(context, dollNumberSelected, tempText, Color.RED, 0, tempText.length() - 1);
        /*邮寄按钮*/
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are gathered before the checks, so list.size() reflects the selection at the
                // moment of the click.
                JSONArray jsonArray = collectSelectedIds();
                Log.i("DialogMaileDoll", "onClick--list.size()==" + list.size());
                // Integer.valueOf throws NumberFormatException if the stored coins string is not a
                // decimal integer.
                int coins = Integer.valueOf(WXloginDoBean.getInstance().coins);//玩家账户上现有的龙币个数
                if(list.size() == 0){//未勾选任何物品
                    ToastUtil.showToast(context, context.getString(R.string.choose_at_least_one));
                }else if(list.size() == 1 && coins < cost ){//勾选一个并且余额不足
                    ToastUtil.showToast(context, context.getString(R.string.please_recharge));
                }else{
                    // clicks within 2 seconds of the previous one are ignored
                    long currentTime = System.currentTimeMillis();
                    // An ignored click also moves lastClickTime, so clicks at 1000, 2500 and 4000
                    // ms send only the first, since each gap is 1500 ms. The dialog is not
                    // dismissed here, which leaves closing to the callback.
                    if (currentTime - lastClickTime > 2000) {
                        lastClickTime = currentTime;
                        count = 0;
                        if (callback != null) {
                            ((ResultCallback) callback).onData(jsonArray);
                        }
                    } else {
                        lastClickTime = currentTime;
                        Log.i("DialogMaileDoll", "onClick--lastClickTime==" + lastClickTime);
                    }
                }
            }
        });
        /*取消按钮*/
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onSuccess runs.
                dialog.dismiss();
                count = 0;
                if (callback != null) {
                    ((ResultCallback) callback).onSuccess();
                }
            }
        });
        return dialogView;
    }

    /**
     * Marks every toy selected; duplicate beans collapse into one key.
     */
    private HashMap<MytoyBean,Boolean> buildSelectionMap(List<MytoyBean> data){
        HashMap<MytoyBean,Boolean> map = new LinkedHashMap<>();
        for(MytoyBean bean : data){
            map.put(bean,true);
        }
        return map;
    }

    @Override
    public void onShow() {
        // The adapter only exists from here on, and both collectSelectedIds and onDollClick read
        // it.
        adapter = new MailDollAdapter(context);
        LinearLayoutManager mailLayoutManager = new LinearLayoutManager(context);
        mailLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mailLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setDolls(toys,selectedMap);

        // Item clicks are wired after the data is set, so every click refers to loaded dolls.
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_change_address:
                // Cancelling the address dialog reloads user info on a background thread, then
                // refreshes name, phone and address on the UI thread; continueWith runs whether or
                // not the request failed, so the fields show whatever the singleton then holds.
                AddressQrDialog dialog = new AddressQrDialog(context,WXloginDoBean.getInstance().addr_qr);
                dialog.show();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Task.call(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                return ApiService.getUserInfo();
                            }}, Task.BACKGROUND_EXECUTOR
                        ).continueWith(new Continuation<Object, Object>() {
                            @Override
                            public Object then(Task<Object> task) throws Exception {
                                nameTv.setText(context.getString(R.string.name) + WXloginDoBean.getInstance().addrBean.name);
                                phoneTv.setText(context.getString(R.string.call) + WXloginDoBean.getInstance().addrBean.phone);
                                addressTv.setText(context.getString(R.string.address) + WXloginDoBean.getInstance().addrBean.address);
                                return null;
                            }}, Task.UI_THREAD_EXECUTOR
                        );
                    }});
                break;
        }
    }

    private void bindListeners(){
        adapter.setClickListener(this);
    }
    /**
     * Walks the adapter's list from last to first, so the ids come out reversed: dolls A, B, C all
     * selected give [C, B, A].
     */
    private JSONArray collectSelectedIds() {
        list.clear();
        for(int i = adapter.getDolls().size(); i > 0; i--){
            MytoyBean bean = adapter.getDolls().get(i-1);
            if(selectedMap.get(bean)){
                list.add(bean.toyid);
            }
        }
        JSONArray jsonArray = new JSONArray(list);
        Log.i("DialogMaileDoll", "getMailNumTotal--jsonArray==" + jsonArray);
        return jsonArray;
    }
    @Override
    public void onDollClick(int position, final List<MytoyBean> dolls, View icon) {
        MytoyBean doll = dolls.get(position);
        ImageView view = (ImageView) icon;
        final HashMap<MytoyBean, Boolean> dollMap = adapter.getSelectedMap();
        if (!selectedMap.get(doll)) {
            count++;
            dollMap.put(doll, true);
            view.setImageResource(R.mipmap.selected);
        } else {
            dollMap.put(doll, false);
            view.setImageResource(R.mipmap.selected_no);
            count--;
        }
        String tempText = String.valueOf(countSelected(dolls)) + context.getString(R.string.individual);
        TextUtil.setColorText(context, dollNumberSelected, tempText, Color.RED, 0, tempText.length() - 1);
        // With several toys: one selected shows the cost, two or more show the free-mail text, and
        // none shows another text; with a single toy, only one selected versus none is told apart.
        if (toys.size() > 1) {
            if (countSelected(dolls) == 1) {
                tipTV.setText(context.getString(R.string.take_a) + cost + context.getString(R.string.cost));
                mailButton.setText(cost + context.getString(R.string.elnoro_currency));
            } else if (countSelected(dolls) >= 2) {
                tipTV.setText(R.string.prompt_mail);
                mailButton.setText(R.string.free_mail);
            } else {
                tipTV.setText(context.getString(R.string.two_pieces_of_free) + cost + context.getString(R.string.cost));
                mailButton.setText(R.string.Immediate_mail);
            }
        } else {
            if (countSelected(dolls) == 1) {
                tipTV.setText(context.getString(R.string.mail_1) + cost + context.getString(R.string.cost));
                mailButton.setText(cost + context.getString(R.string.elnoro_currency));
            } else {
                tipTV.setText(context.getString(R.string.two_pieces_of_free) + cost + context.getString(R.string.cost));
                mailButton.setText(R.string.Immediate_mail);
            }
        }
    }

    /**
     * Counts entries of the given list whose value in selectedMap is true, so a bean listed twice
     * is counted twice.
     */
    private int countSelected(List<MytoyBean> dolls) {
        int counter = 0;
        for (int i = 0; i < dolls.size(); i++) {
            MytoyBean doll = dolls.get(i);
            if (selectedMap.get(doll)) {
                counter++;
            }
        }
        return counter;
    }
}
