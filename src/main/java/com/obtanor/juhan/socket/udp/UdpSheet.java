/*
 * Serializable holder of a long id with int status and command values; it has no logic beyond its
 * getters and setters.
 */
package com.obtanor.juhan.socket.udp;

import java.io.Serializable;

public class UdpSheet implements Serializable {

    private long id;
    private int status;
    private int command;

    /**
     * All three fields stay 0 until they are set.
     */
    public UdpSheet() {
    }

    /**
     * Leaves command at its default of 0.
     */
    public UdpSheet(long id, int status) {
        this.id = id;
        this.status = status;
    }

    public UdpSheet(long id, int status, int command) {
        this.id = id;
        this.status = status;
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
