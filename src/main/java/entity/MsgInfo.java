/*
 * Bean for one message: its text, its time as a string and its msgType code, each with a getter
 * and setter.
 */
package entity;

import java.io.Serializable;

/**
 * A wallet message. msgType 0 recharge, 1 cashback, 2 withdrawal.
 */
public class MsgInfo implements Serializable {

    private String msgContent;
    private String msgTime;
    /**
     * A msgType missing from the data reads as 0, which is the recharge code.
     */
    private int msgType;

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
