// Stand-in for the platform: the advanced options of a convert rule.
package kd.bos.entity.botp;

public class OptionPolicy {
    private boolean pushMutex;

    private boolean pushOneTime;

    private boolean checkBaseEnable;

    private String mulComboBaseEnableStr;

    private boolean createReport;

    private java.util.Date reportStartTime;

    private java.util.Date reportEndTime;

    private boolean convertSnapshot;

    private boolean withoutTrim;

    public boolean isPushMutex() {
        return pushMutex;
    }

    public void setPushMutex(boolean pushMutex) {
        this.pushMutex = pushMutex;
    }

    public boolean isPushOneTime() {
        return pushOneTime;
    }

    public void setPushOneTime(boolean pushOneTime) {
        this.pushOneTime = pushOneTime;
    }

    public boolean isCheckBaseEnable() {
        return checkBaseEnable;
    }

    public void setCheckBaseEnable(boolean checkBaseEnable) {
        this.checkBaseEnable = checkBaseEnable;
    }

    public String getMulComboBaseEnableStr() {
        return mulComboBaseEnableStr;
    }

    public void setMulComboBaseEnableStr(String mulComboBaseEnableStr) {
        this.mulComboBaseEnableStr = mulComboBaseEnableStr;
    }

    public boolean isCreateReport() {
        return createReport;
    }

    public void setCreateReport(boolean createReport) {
        this.createReport = createReport;
    }

    public java.util.Date getReportStartTime() {
        return reportStartTime;
    }

    public void setReportStartTime(java.util.Date reportStartTime) {
        this.reportStartTime = reportStartTime;
    }

    public java.util.Date getReportEndTime() {
        return reportEndTime;
    }

    public void setReportEndTime(java.util.Date reportEndTime) {
        this.reportEndTime = reportEndTime;
    }

    public boolean isConvertSnapshot() {
        return convertSnapshot;
    }

    public void setConvertSnapshot(boolean convertSnapshot) {
        this.convertSnapshot = convertSnapshot;
    }

    public boolean isWithoutTrim() {
        return withoutTrim;
    }

    public void setWithoutTrim(boolean withoutTrim) {
        this.withoutTrim = withoutTrim;
    }
}
