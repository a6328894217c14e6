/*
 * Holds one row of the archive list that PaperListActivity fetches, built from the decrypted
 * response by AppSession.parseList with PaperItem as the row type.
 */
package com.obtanor.juhan.paper;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PaperItem implements Serializable {

	// 档案ID
	@JSONField(name="pid")
	private long paperId;

	// 创建时间
	@JSONField(name="ctime")
	private String createTime;

	// 创建用户
	@JSONField(name="cuser")
	private String createUser;

	// 创建用户头像
	@JSONField(name="cavatar")
	private String createUserAvatar;

	// 状态
	private int status;

	// 类型ID
	@JSONField(name="tid")
	private long typeId;

	// 类型名
	@JSONField(name="tname")
	private String typeName;

	// 业务类型ID
	@JSONField(name="bid")
	private long bizTypeId;

	// 业务类型名
	@JSONField(name="bname")
	private String bizTypeName;

	public long getBizTypeId() {
		return bizTypeId;
	}

	public String getBizTypeName() {
		return bizTypeName;
	}

	/**
	 * createTime is kept as the string the server sends; no date parsing happens here.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getCreateUserAvatar() {
		return createUserAvatar;
	}

	public long getPaperId() {
		return paperId;
	}

	public int getStatus() {
		return status;
	}

	public long getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setBizTypeId(
		long bizTypeId) {
		this.bizTypeId = bizTypeId;
	}

	public void setBizTypeName(
		String bizTypeName) {
		this.bizTypeName = bizTypeName;
	}

	public void setCreateTime(
		String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(
		String createUser) {
		this.createUser = createUser;
	}

	public void setCreateUserAvatar(
		String createUserAvatar) {
		this.createUserAvatar = createUserAvatar;
	}

	public void setPaperId(
		long paperId) {
		this.paperId = paperId;
	}

	public void setStatus(
		int status) {
		this.status = status;
	}

	public void setTypeId(
		long typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(
		String typeName) {
		this.typeName = typeName;
	}

}
