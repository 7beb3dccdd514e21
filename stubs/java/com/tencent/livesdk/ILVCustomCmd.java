// Stand-in for the live-video SDK (Tencent iLive), which can't be had here.
package com.tencent.livesdk;

/**
 * A command message: a code, a '#'-separated param and the account it goes to.
 */
public class ILVCustomCmd {

    private int cmd;
    private String destId;
    private String param;
    private ILVText.ILVTextType type;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getDestId() {
        return destId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public void setType(ILVText.ILVTextType type) {
        this.type = type;
    }

    public ILVText.ILVTextType getType() {
        return type;
    }
}
