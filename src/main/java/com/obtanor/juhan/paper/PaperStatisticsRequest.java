/*
 * Carries the parameters of the statistics request that MyPaperActivity serializes with fastjson
 * and encrypts before sending.
 */
package com.obtanor.juhan.paper;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PaperStatisticsRequest implements Serializable {

	// 公司ID
	@JSONField(name="cid")
	private long companyId;

	// 日期格式
	@JSONField(name="format")
	private String dateFormat;

	// 日期值
	@JSONField(name="value")
	private String dateValue;

	// 状态
	private int status;

	// 用户ID
	@JSONField(name="uid")
	private long userId;

	// 页索引
	@JSONField(name="pindex")
	private int pageIndex;

	// 页大小
	@JSONField(name="psize")
	private int pageSize;

	public long getCompanyId() {
		return companyId;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getDateValue() {
		return dateValue;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * MyPaperActivity does not call setPageSize, so psize carries the int default of 0 unless
	 * another caller sets it.
	 */
	public int getPageSize() {
		return pageSize;
	}

	public int getStatus() {
		return status;
	}

	public long getUserId() {
		return userId;
	}

	public void setCompanyId(
		long companyId) {
		this.companyId = companyId;
	}

	public void setDateFormat(
		String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setDateValue(
		String dateValue) {
		this.dateValue = dateValue;
	}

	public void setPageIndex(
		int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(
		int pageSize) {
		this.pageSize = pageSize;
	}

	public void setStatus(
		int status) {
		this.status = status;
	}

	public void setUserId(
		long userId) {
		this.userId = userId;
	}

}
