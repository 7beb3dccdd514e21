/*
 * Turns a room list into focusable views placed by RelativeLayout rules and keeps them in
 * itemViews, in the same order as rooms. Key and click events both work through that shared index.
 * onKeyDown picks the target index with grid arithmetic. A click finds its view in itemViews and
 * enters the room at the same position after checking the login mode.
 */
package com.elnoro.zhuawawa.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.bean.RoomBean;
import com.elnoro.zhuawawa.session.CountManager;
import com.elnoro.zhuawawa.ui.HomeActivity;
import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall's room grid: one RoomItemView per room, three per row, laid into the given container.
 * D-pad keys move within the grid; LEFT from the first column goes back to the menu's homeIcon.
 * The ScrollView around the container follows the focused row by itself (it scrolls a newly
 * focused child into view). OK on a room enters it, with the rule of HallFragment.onItemClick.
 */
public class RoomListView {

    /**
     * Rooms per row. Every index calculation below relies on it: row = index / COLUMNS and column
     * = index % COLUMNS.
     */
    private static final int COLUMNS = 3;

    private Activity activity;
    private RelativeLayout container;
    private ArrayList<RoomBean> rooms;
    /**
     * Parallel to rooms: position i holds the view built for rooms.get(i), and the click listener
     * depends on that.
     */
    private List<View> itemViews = new ArrayList<View>();

    public RoomListView(Activity activity, RelativeLayout container, ArrayList<RoomBean> rooms) {
        this.activity = activity;
        this.container = container;
        this.rooms = rooms;
    }

    /**
     * Replaces whatever the container shows (an earlier grid) with this one. If a room of the
     * earlier grid had focus, the room at the same place gets it, so focus does not fall back to
     * the menu while the grid is rebuilt.
     */
    public void show() {
        // Read before anything is added, while only the earlier grid's children are in the
        // container; it is -1 when none of them has focus.
        int focusedIndex = container.indexOfChild(container.getFocusedChild());
        int oldCount = container.getChildCount();
        int spacingX = DensityUtil.dip2px(activity, 28.0F);
        int spacingY = DensityUtil.dip2px(activity, 20.0F);
        for (int i = 0; i < rooms.size(); i++) {
            View itemView = new RoomItemView(activity, rooms.get(i)).getView();
            // A fresh id is needed because the rules below refer to earlier rooms by their ids.
            itemView.setId(View.generateViewId());
            itemView.setFocusable(true);
            itemView.setOnKeyListener(keyListener);
            itemView.setOnClickListener(clickListener);

            // Row by row: the first column below the room above it, the others right of the
            // room before them.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // For example, i = 4 is column 1, right of and top-aligned with room 3, and i = 3 is
            // column 0, below room 0. Room 0 gets no rule and sits at the top left.
            if (i % COLUMNS > 0) {
                params.addRule(RelativeLayout.RIGHT_OF, itemViews.get(i - 1).getId());
                params.addRule(RelativeLayout.ALIGN_TOP, itemViews.get(i - 1).getId());
                params.leftMargin = spacingX;
            } else if (i >= COLUMNS) {
                params.addRule(RelativeLayout.BELOW, itemViews.get(i - COLUMNS).getId());
                params.topMargin = spacingY;
            }
            container.addView(itemView, params);
            itemViews.add(itemView);
        }
        // New rooms are added and focused before the old ones are removed, so focus moves straight
        // across; removing the focused view first would let focus escape. If the new grid is
        // shorter, its last room takes focus.
        if (focusedIndex >= 0) {
            if (itemViews.isEmpty()) {
                focusMenu();
            } else {
                itemViews.get(Math.min(focusedIndex, itemViews.size() - 1)).requestFocus();
            }
        }
        // The old children are the first oldCount, because the new ones were appended after them.
        container.removeViews(0, oldCount);
    }

    /**
     * Moves within the grid when a room has focus. Returns true when the key was used (focus
     * moved, or stays put at an edge of the grid); UP from the first row is left to the default
     * focus search, which leaves the grid upwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // -1 when focus is not on a room, for example when it is on the menu; the key then goes to
        // normal handling.
        int index = focusedIndex();
        if (index < 0) {
            return false;
        }
        int last = itemViews.size() - 1;
        int column = index % COLUMNS;
        int target;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (column == 0) {
                    focusMenu();
                    return true;
                }
                // The column is above 0, so index - 1 is in the same row.
                target = index - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Stops at the last column and at the last room.
                target = (column == COLUMNS - 1 || index == last) ? index : index + 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (index < COLUMNS) {
                    return false;
                }
                target = index - COLUMNS;
                break;
            // With 7 rooms, last = 6. From 4, row 1 is not the last row 2, so DOWN goes to min(7,
            // 6) = 6. From 6, focus stays where it is.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Stops on the last row; a short last row takes DOWN to its last room.
                target = index / COLUMNS == last / COLUMNS ? index : Math.min(index + COLUMNS, last);
                break;
            default:
                return false;
        }
        // Focusing the current room again does nothing harmful, so the edge cases need no separate
        // branch.
        itemViews.get(target).requestFocus();
        return true;
    }

    /**
     * Linear search by isFocused; only a room view that holds focus itself counts, not one whose
     * child holds it.
     */
    private int focusedIndex() {
        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i).isFocused()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing outside HomeActivity, so there LEFT is still consumed and focus stays put.
     */
    private void focusMenu() {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).homeIcon.getView().requestFocus();
        }
    }

    /**
     * Mode 3 (not logged in) only toasts. Mode 2 (logging in) toasts and still enters.
     */
    private void enterRoom(RoomBean roomBean) {
        // This return is the only path that skips starting PlayActivity; every other mode reaches
        // the intent.
        if (CountManager.getInstance().getMode() == 3) {
            Toast.makeText(activity, activity.getString(R.string.scavenging_landing), Toast.LENGTH_LONG).show();
            return;
        }
        if (CountManager.getInstance().getMode() == 2) {
            Toast.makeText(activity, R.string.landing, Toast.LENGTH_LONG).show();
        }
        LogUtil.log("RoomListView enterRoom hostid ==" + roomBean.hostid);
        LogUtil.log("RoomListView enterRoom roomid ==" + roomBean.roomid);
        LogUtil.log("RoomListView enterRoom vm_roomid ==" + roomBean.vm_roomid);

        // The three ids travel as extras under their field names.
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra("hostid", roomBean.hostid);
        intent.putExtra("roomid", roomBean.roomid);
        intent.putExtra("vm_roomid", roomBean.vm_roomid);
        activity.startActivity(intent);
    }

    /**
     * D-pad moves are taken on the room itself, before the ScrollView and the default focus
     * search see them.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-ups return false and pass on, and && keeps
            // onKeyDown from running for them.
            return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOf maps the clicked view back to its position, which is also the room's
            // position in rooms. -1 means the view is not from this grid.
            int index = itemViews.indexOf(v);
            if (index >= 0) {
                enterRoom(rooms.get(index));
            }
        }
    };
}
