/*
 * Holds one row of the statistics list: a type id, type name and count, mapped from the tid, tname
 * and tnum response keys by the @JSONField names.
 */
package com.obtanor.juhan.paper;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PaperStatisticsItem implements Serializable {

	// 类型ID
	@JSONField(name="tid")
	private long typeId;

	// 类型名
	@JSONField(name="tname")
	private String typeName;

	// 类型数量
	@JSONField(name="tnum")
	private int typeNumber;

	public long getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeId(
		long typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(
		String typeName) {
		this.typeName = typeName;
	}

	public void setTypeNumber(
		int typeNumber) {
		this.typeNumber = typeNumber;
	}

}
