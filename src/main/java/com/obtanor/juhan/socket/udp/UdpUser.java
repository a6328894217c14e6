/*
 * Serializable holder of a command code, company and user ids, and free-text content; it only
 * stores and returns values.
 */
package com.obtanor.juhan.socket.udp;

import java.io.Serializable;

public class UdpUser implements Serializable {

    private int command;
    private long companyId;
    private long userId;
    private String content;

    /**
     * The numeric fields start at 0 and content starts at null.
     */
    public UdpUser() {
    }

    /**
     * Content is not set here and stays null until setContent is called.
     */
    public UdpUser(int command, long companyId, long userId) {
        this.command = command;
        this.companyId = companyId;
        this.userId = userId;
    }

    public int getCommand() {
        return command;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getContent() {
        return content;
    }

    public long getUserId() {
        return userId;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
