/*
 * Mutable event filled through setters before posting. Every field starts at its default (type 0,
 * operateCode 0, both flags false, data null), so a publisher must set type for subscribers to
 * tell the two uses apart.
 */
package com.obtanor.juhan.listener.eventbus;

/**
 * EventBus event of the receiver picker. Type 301: the picker's list changed the selection
 * (data: the selected receivers by department). Type 302: the picker's answer to the sheet
 * screen (data: receiver user id to push token, null when the user went back), with the
 * operation it was opened for, the track choice and whether receivers of more than one
 * department were picked.
 */
public class ReceiverEvent<T> {

    private int type;
    private int operateCode;
    private boolean track;
    private boolean multipleSend;
    /**
     * data's runtime type follows the event type, so a subscriber casts it only after checking
     * getType; a null data in a 302 event must be handled before reading entries.
     */
    private T data;

    public T getData() {
        return data;
    }

    public int getOperateCode() {
        return operateCode;
    }

    public int getType() {
        return type;
    }

    public boolean isMultipleSend() {
        return multipleSend;
    }

    public boolean isTrack() {
        return track;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMultipleSend(boolean multipleSend) {
        this.multipleSend = multipleSend;
    }

    public void setOperateCode(int operateCode) {
        this.operateCode = operateCode;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public void setType(int type) {
        this.type = type;
    }
}
