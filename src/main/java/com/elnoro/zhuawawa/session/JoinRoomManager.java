/*
 * Tracks joining a room as a small state machine. joinRoom records the room being joined and the
 * time, and onRoomJoined promotes it to joined only when its id matches a pending join. quitRoom
 * marks a quit for the current joined or joining room. canJoinRoom filters repeated joins, and
 * getSleepTime reports how much of a 5000 ms window since the last join is left. The single
 * instance is created when the class loads.
 */
package com.elnoro.zhuawawa.session;

import com.elnoro.chat.DebugLog;

/**
 * 加入房间管理器
 */

public class JoinRoomManager {

    private static JoinRoomManager instance = new JoinRoomManager();

    private String joiningRoomId;
    private String joinedRoomId;

    /**
     * 最新加房间的时间
     */
    private long joiningTime;

    private JoinRoomManager() {
    }

    public static JoinRoomManager getInstance() {
        return instance;
    }

    /**
     * Rejects a null or empty id. Otherwise it allows the join when no room has been joined yet,
     * when the id differs from the joined room, or when a quit has been recorded.
     */
    public boolean canJoinRoom(String newRoomId) {
        return newRoomId != null &&
                newRoomId.length() > 0 &&
                (
                        joinedRoomId == null ||
                                !newRoomId.equals(joinedRoomId) ||
                                (joinedRoomId != null && state == QUIT_STATE) ||
                                (joiningRoomId != null && state == QUIT_STATE)
                );

    }

    private final int DEFAULT_STATE = 1;
    private final int JOINING_STATE = 2;
    private final int JOINED_STATE = 3;
    private final int QUIT_STATE = 4;
    private int state = DEFAULT_STATE;
    private final long joinTimeoutMs = 5000;

    public void joinRoom(String newRoomId) {
        DebugLog.log("JoinRoomManager joiningRoom");

        // The check applies only while an earlier join is still pending. When joiningRoomId is
        // null, for example after onRoomJoined has cleared it, any id is accepted and the timer
        // restarts.
        if (joiningRoomId != null) {
            if (!canJoinRoom(newRoomId)) {
                return;
            }
        }

        joiningRoomId = newRoomId;
        joiningTime = System.currentTimeMillis();
        state = JOINING_STATE;
        DebugLog.log("JoinRoomManager joiningRoom joiningTime: " + joiningTime);
    }

    public long getSleepTime() {
        long temp = 0;
        if (joiningTime > 0) {
            temp = System.currentTimeMillis() - joiningTime;
            DebugLog.log("JoinRoomManager getSleepTime temp: " + temp);
            // Example: 1200 ms after joinRoom this returns 3800. It returns 0 more than 5000 ms
            // after the join, or when no join has happened yet.
            if (temp > joinTimeoutMs) {
                temp = 0;
            } else {
                temp = joinTimeoutMs - temp;
            }
        } else {
            DebugLog.log("JoinRoomManager getSleepTime 0");
        }
        return temp;
    }

    public void onRoomJoined(String newRoomId) {
        // A late or mismatched callback is ignored, so only the room from the most recent pending
        // joinRoom can become the joined room.
        if (newRoomId != null &&
                newRoomId.length() > 0 &&
                joiningRoomId != null &&
                newRoomId.equals(joiningRoomId) &&
                state == JOINING_STATE) {

            DebugLog.log("JoinRoomManager joinedRoom");
            joinedRoomId = joiningRoomId;
            joiningRoomId = null;
            state = JOINED_STATE;
        }
    }

    public void leaveRoom(String roomIdToQuit) {
        quitRoom(roomIdToQuit);
    }

    public void quitRoom(String roomIdToQuit) {
        if (roomIdToQuit == null ||
                roomIdToQuit.length() <= 0 ||
                !(
                        (joinedRoomId != null && roomIdToQuit.equals(joinedRoomId)) ||
                                (joiningRoomId != null && roomIdToQuit.equals(joiningRoomId))
                )) {
            return;
        }

        state = QUIT_STATE;
        DebugLog.log("JoinRoomManager quitRoom");
    }

    public boolean isQuit() {
        return state == QUIT_STATE;
    }

    @Override
    public String toString() {
        return "JoinRoomManager{" +
                "joiningRoomId='" + joiningRoomId + '\'' +
                ", joinedRoomId='" + joinedRoomId + '\'' +
                ", state=" + state +
                '}';
    }
}
