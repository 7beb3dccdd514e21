// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent;

/**
 * Base of the message elements.
 */
public class TIMElem {
}
