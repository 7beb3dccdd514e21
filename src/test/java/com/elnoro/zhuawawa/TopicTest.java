package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnoro.zhuawawa.ui.PlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.GameServer;
import stubs.Host;
import stubs.ProcessRunner;

@RunWith(ProcessRunner.class)
public class TopicTest {

    @Test
    public void roomLinkTopicOpensTheRoomForAGuest() throws Exception {
        GameServer server = HallTest.serve(HallTest.GUEST + HallTest.ROOMS + HallTest.SPECIALS);
        Host host = new Host();
        host.launch("elnoro://app/topic?id=14");
        assertTrue(HallTest.until(host, 10000, () -> host.top() instanceof PlayActivity));
        Activity play = host.top();
        assertEquals("host_b", play.getIntent().getStringExtra("hostid"));
        assertEquals("1002", play.getIntent().getStringExtra("roomid"));
        assertEquals("2", play.getIntent().getStringExtra("vm_roomid"));
        server.stop();
    }
}
