// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.livesdk;

/**
 * Result of a role change; it carries nothing.
 */
public class ILVChangeRoleRes {
}
