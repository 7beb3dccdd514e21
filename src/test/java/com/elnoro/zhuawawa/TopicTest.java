package com.elnoro.zhuawawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.elnoro.zhuawawa.ui.PlayActivity;
import com.elnoro.zhuawawa.ui.WebViewActivity;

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

    @Test
    public void aLinkTappedInATopicPageOpensItsAddress() throws Exception {
        // Type 3 is neither dialog, banner nor right image, so GameServer's special list never
        // returns it; it is reached only by id through special/detail.
        GameServer server = HallTest.serve(HallTest.GUEST + "'specials': [{'id': '15', 'type': 3, 'title': 'More', 'html': '<a href=https://example.com/more>more</a>'}]");
        Host host = new Host();
        host.launch("elnoro://app/topic?id=15");
        // The wait covers loadDataWithBaseURL as well as the activity, so the topic's HTML is in
        // the page before its WebViewClient is asked about the tap.
        assertTrue(HallTest.until(host, 10000, () -> host.top() instanceof WebViewActivity
                && shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null));
        WebView web = host.top().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/more"); // the tap: the page asks its client
        assertEquals("https://example.com/more", shadowOf(web).getLastLoadedUrl());
        server.stop();
    }
}
