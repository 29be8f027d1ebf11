// Stand-in for the platform: what the platform's push or draw hands to the convert dialog.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ConvertOpParameter {
    private ConvertOpType opType;
    private String appId;
    private String entityNumber;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Map<String, Object> customParams = new HashMap<>();
    private OpInfo opInfo;

    public ConvertOpType getOpType() {
        return opType;
    }

    public void setOpType(ConvertOpType opType) {
        this.opType = opType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpInfo getOpInfo() {
        return opInfo;
    }

    public void setOpInfo(OpInfo opInfo) {
        this.opInfo = opInfo;
    }

    private List<ConvertBill> bills = new ArrayList<>();
    private String defTargetBill;
    private String defSourceBill;
    private String defRuleId;
    private String defRuleIdPara;
    private boolean mustSelectRule;
    private boolean hasRight;
    private String targetBillPageId;
    private List<String> clearEntrys = new ArrayList<>();

    /** the bills pushed to (or drawn from), with their rules */
    public List<ConvertBill> getBills() {
        return bills;
    }

    public void setBills(List<ConvertBill> bills) {
        this.bills = bills;
    }

    public String getDefTargetBill() {
        return defTargetBill;
    }

    public void setDefTargetBill(String defTargetBill) {
        this.defTargetBill = defTargetBill;
    }

    public String getDefSourceBill() {
        return defSourceBill;
    }

    public void setDefSourceBill(String defSourceBill) {
        this.defSourceBill = defSourceBill;
    }

    public String getDefRuleId() {
        return defRuleId;
    }

    public void setDefRuleId(String defRuleId) {
        this.defRuleId = defRuleId;
    }

    public String getDefRuleIdPara() {
        return defRuleIdPara;
    }

    public void setDefRuleIdPara(String defRuleIdPara) {
        this.defRuleIdPara = defRuleIdPara;
    }

    public boolean isMustSelectRule() {
        return mustSelectRule;
    }

    public void setMustSelectRule(boolean mustSelectRule) {
        this.mustSelectRule = mustSelectRule;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /** the page of the open target bill that a draw fills */
    public String getTargetBillPageId() {
        return targetBillPageId;
    }

    public void setTargetBillPageId(String targetBillPageId) {
        this.targetBillPageId = targetBillPageId;
    }

    public List<String> getClearEntrys() {
        return clearEntrys;
    }

    public void setClearEntrys(List<String> clearEntrys) {
        this.clearEntrys = clearEntrys;
    }

    private String srcDefSourceBill;
    private String srcDefRuleId;

    /** the source bill and rule the draw of a mobile bill proposes */
    public String getSrcDefSourceBill() {
        return srcDefSourceBill;
    }

    public void setSrcDefSourceBill(String srcDefSourceBill) {
        this.srcDefSourceBill = srcDefSourceBill;
    }

    public String getSrcDefRuleId() {
        return srcDefRuleId;
    }

    public void setSrcDefRuleId(String srcDefRuleId) {
        this.srcDefRuleId = srcDefRuleId;
    }
}
