/* Stand-in for the IM protocol client library (stubs/jump): base of every packet. A reply carries the id of
 * its request; an error reply sets error (text) and/or errorCode. */
package com.yonyou.uap.sns.protocol.packet;

import com.yonyou.uap.sns.protocol.util.IDMaker;

public abstract class JumpPacket {
    private String id = IDMaker.makeId();
    private String from;
    private String to;
    private String error;
    private int errorCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", from=" + from + ", to=" + to
                + (error == null && errorCode == 0 ? "" : ", error=" + errorCode + " " + error) + "]";
    }
}
