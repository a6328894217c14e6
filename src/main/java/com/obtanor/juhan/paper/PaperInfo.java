/*
 * Describes one archive type and its business type, with ids, names and a rights value. It is
 * Serializable so PaperListActivity can receive it as the paper_item intent extra, reading the
 * type ids for its requests, the business type name for its title and the rights for its adapter.
 */
package com.obtanor.juhan.paper;

import java.io.Serializable;

public class PaperInfo implements Serializable {

	// 业务类型ID
	private long bizTypeId;

	// 业务类型名
	private String bizTypeName;

	// 档案ID
	private long paperId;

	// 权限值
	private int rights;

	// 档案类型ID
	private long typeId;

	// 档案类型名
	private String typeName;

	public long getBizTypeId() {
		return bizTypeId;
	}

	public String getBizTypeName() {
		return bizTypeName;
	}

	public long getPaperId() {
		return paperId;
	}

	public int getRights() {
		return rights;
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

	public void setPaperId(
		long paperId) {
		this.paperId = paperId;
	}

	public void setRights(
		int rights) {
		this.rights = rights;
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
