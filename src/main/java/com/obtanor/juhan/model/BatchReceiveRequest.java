/*
 * Carries a company id together with a map of long keys to long values under the JSON keys "cid"
 * and "sid_aid". It can be built empty for fastjson or filled in one step through the two-argument
 * constructor.
 */
package com.obtanor.juhan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Map;

public class BatchReceiveRequest implements Serializable {

    @JSONField(name = "cid")
    private long companyId;

    /**
     * The map is stored as given and not copied, so later changes to the caller's map show through
     * this request.
     */
    @JSONField(name = "sid_aid")
    private Map<Long, Long> sheetDic;

    public long getCompanyId() {
        return companyId;
    }

    public Map<Long, Long> getSheetDic() {
        return sheetDic;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setSheetDic(Map<Long, Long> sheetDic) {
        this.sheetDic = sheetDic;
    }

    public BatchReceiveRequest() {
    }

    public BatchReceiveRequest(long companyId, Map<Long, Long> sheetDic) {
        this.companyId = companyId;
        this.sheetDic = sheetDic;
    }

}
