package com.obtanor.juhan.socket.udp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.obtanor.juhan.util.CryptoUtil;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;

/**
 * One UDP datagram between the app and the backend, which relays it to the listed receivers.
 * type: 1 online, 2 offline (from the backend: this device was put offline), 3 sheet notice,
 * 6 location updated, 7 position (command 1 a position, 2 a request for positions), 10 position
 * to the company, 13 command with content. On the wire it is the packet's JSON, encrypted like
 * the HTTP bodies, in UTF-8.
 */
public class UdpPacket implements Serializable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @JSONField(name = "type")
    private int type;
    @JSONField(name = "cmd")
    private int command;
    @JSONField(name = "device")
    private String deviceId;
    @JSONField(name = "cid")
    private long companyId;
    @JSONField(name = "uid")
    private long userId;
    @JSONField(name = "uname")
    private String userName;
    @JSONField(name = "sid")
    private long sheetId;
    @JSONField(name = "status")
    private int status;
    @JSONField(name = "stype")
    private long sheetType;
    @JSONField(name = "lat")
    private double latitude;
    @JSONField(name = "lng")
    private double longitude;
    @JSONField(name = "receivers")
    private List<Long> receivers;
    @JSONField(name = "content")
    private String content;

    public UdpPacket() {
    }

    public UdpPacket(int type, String deviceId, long companyId, long userId, int command, List<Long> receivers) {
        this.type = type;
        this.deviceId = deviceId;
        this.companyId = companyId;
        this.userId = userId;
        this.command = command;
        this.receivers = receivers;
    }

    public UdpPacket(int type, long companyId, long userId, int command, List<Long> receivers) {
        this.type = type;
        this.companyId = companyId;
        this.userId = userId;
        this.command = command;
        this.receivers = receivers;
    }

    public UdpPacket(int type, long companyId, long userId, long sheetId, int status, long sheetType, int command, List<Long> receivers) {
        this.type = type;
        this.companyId = companyId;
        this.userId = userId;
        this.sheetId = sheetId;
        this.status = status;
        this.sheetType = sheetType;
        this.command = command;
        this.receivers = receivers;
    }

    public UdpPacket(long command, int type, long companyId, long userId, String userName, double latitude, double longitude, List<Long> receivers) {
        this.command = (int) command;
        this.type = type;
        this.companyId = companyId;
        this.userId = userId;
        this.userName = userName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.receivers = receivers;
    }

    public UdpPacket(int type, int command, long companyId, long userId, long sheetId, List<Long> receivers, String content) {
        this.type = type;
        this.command = command;
        this.companyId = companyId;
        this.userId = userId;
        this.sheetId = sheetId;
        this.receivers = receivers;
        this.content = content;
    }

    /**
     * The datagram's payload.
     */
    public byte[] encode() {
        return CryptoUtil.encrypt(JSON.toJSONString(this)).getBytes(UTF_8);
    }

    /**
     * Reads a payload made by encode; null when it does not decrypt to a packet.
     */
    public static UdpPacket decode(byte[] data, int length) {
        String json = CryptoUtil.decrypt(new String(data, 0, length, UTF_8));
        return json == null || json.isEmpty() ? null : JSON.parseObject(json, UdpPacket.class);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSheetId() {
        return sheetId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSheetType() {
        return sheetType;
    }

    public void setSheetType(long sheetType) {
        this.sheetType = sheetType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<Long> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<Long> receivers) {
        this.receivers = receivers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
