/*
 * Builds the conversion-result status tip and writes it into the parent view's lblsavestatus
 * label. It reads the generated, saved, submitted and audited bill counts from the view's page
 * cache and derives the unsaved count from them. It then picks the message from the first branch
 * whose condition matches.
 */
package kd.bos.form.plugin.botp.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

public class ConvertResultFormUtil {
    /**
     * Resource project name passed to ResManager.loadKDString for every localized tip.
     */
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    private static final String KEY_BILLLISTENTRY = "billlist";
    /**
     * Page-cache keys whose values are parsed as integer counts.
     */
    private static final String CACHEKEY_BILLCOUNT = "billcount";
    private static final String CACHEKEY_SAVECOUNT = "savecount";
    private static final String CACHEKEY_SUBMITCOUNT="submitcount";
    private static final String CACHEKEY_AUDITCOUNT="auditcount";
    private static final String KEY_LBLSAVESTATUS = "lblsavestatus";

    public static void refreshSaveTips(IFormView parentView) {
        // billcount and savecount must be present and numeric, or Integer.parseInt throws
        // NumberFormatException.
        int billCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_BILLCOUNT));
        int saveCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SAVECOUNT));
        // The submit and audit counts are optional, and a missing key counts as zero.
        int submitCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SUBMITCOUNT)==null?"0":parentView.getPageCache().get(CACHEKEY_SUBMITCOUNT));
        int auditCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_AUDITCOUNT)==null?"0":parentView.getPageCache().get(CACHEKEY_AUDITCOUNT));
        // For example, 5 bills with 2 saved, 1 submitted and 1 audited leaves 1 unsaved.
        int unsaveCount = billCount - saveCount-submitCount-auditCount;
        String tipSaveStatus = "";
        // The branches are tested in order, and the first true one wins. This branch holds when
        // the save, submit and audit counts are all zero (for example, 3 bills with nothing saved
        // gives "all unsaved"). It also holds when billcount is 0.
        if (unsaveCount >= billCount) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均未保存", "ConvertResultFormEdit_3", BOS_BOTP_FORMPLUGIN), billCount);
        } else if (saveCount >= billCount) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均已保存", "ConvertResultFormEdit_4", BOS_BOTP_FORMPLUGIN), billCount);
        }else if (submitCount >= billCount) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均已提交", "ConvertResultFormEdit_36", BOS_BOTP_FORMPLUGIN), billCount);
        }
        else if (auditCount >= billCount) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均已审核", "ConvertResultFormEdit_37", BOS_BOTP_FORMPLUGIN), billCount);
        }
        else if (saveCount + unsaveCount == billCount) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，还有%3$d张单据未保存", "ConvertResultFormEdit_5", BOS_BOTP_FORMPLUGIN), billCount, saveCount, unsaveCount);
        }
        else if (saveCount+submitCount+auditCount==billCount&&submitCount>0&&auditCount>0&&saveCount>0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已提交%3$d张，已审核%4$d张", "ConvertResultFormEdit_38", BOS_BOTP_FORMPLUGIN), billCount, saveCount, submitCount, auditCount);
        }
        else if (saveCount+submitCount+auditCount<billCount&&submitCount>0&&auditCount>0&&saveCount>0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已提交%3$d张，已审核%4$d张，还有%5$d张单据未保存", "ConvertResultFormEdit_44", BOS_BOTP_FORMPLUGIN), billCount, saveCount, submitCount, auditCount, unsaveCount);
        }
        else if (saveCount+submitCount+auditCount==billCount&&saveCount>0&&submitCount>0&&auditCount==0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已提交%3$d张", "ConvertResultFormEdit_39", BOS_BOTP_FORMPLUGIN), billCount, saveCount, submitCount);
        }
        else if (saveCount+submitCount+auditCount<billCount&&saveCount>0&&submitCount>0&&auditCount==0&&unsaveCount>0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已提交%3$d张，还有%4$d张单据未保存", "ConvertResultFormEdit_45", BOS_BOTP_FORMPLUGIN), billCount, saveCount, submitCount, unsaveCount);
        }
        else if (saveCount+submitCount+auditCount==billCount&&saveCount>0&&submitCount==0&&auditCount>0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已审核%3$d张", "ConvertResultFormEdit_40", BOS_BOTP_FORMPLUGIN), billCount, saveCount, auditCount);
        }
        else if (saveCount+submitCount+auditCount<billCount&&saveCount>0&& submitCount==0 && auditCount > 0 &&unsaveCount>0) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已保存%2$d张，已审核%3$d张，还有%4$d张单据未保存", "ConvertResultFormEdit_46", BOS_BOTP_FORMPLUGIN), billCount, saveCount, auditCount, unsaveCount);
        }else if (saveCount+submitCount+auditCount==billCount&&saveCount==0&&submitCount>0&&auditCount>0){
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已提交%2$d张，已审核%3$d张", "ConvertResultFormEdit_41", BOS_BOTP_FORMPLUGIN), billCount, submitCount, auditCount);
        }
        else if (saveCount+submitCount+auditCount<billCount&&saveCount==0&& submitCount>0 && auditCount > 0 &&unsaveCount>0) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已提交%2$d张，已审核%3$d张，还有%4$d张单据未保存", "ConvertResultFormEdit_47", BOS_BOTP_FORMPLUGIN), billCount, submitCount, auditCount, unsaveCount);
        } else if (saveCount==0&& submitCount > 0 && auditCount ==0) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已提交%2$d张，还有%3$d张单据未保存", "ConvertResultFormEdit_42", BOS_BOTP_FORMPLUGIN), billCount, submitCount, unsaveCount);
        }else if (saveCount==0&& submitCount==0  && auditCount >0) {
            tipSaveStatus = String.format(ResManager.loadKDString("共生成了%1$d张单据：已审核%2$d张，还有%3$d张单据未保存", "ConvertResultFormEdit_43", BOS_BOTP_FORMPLUGIN), billCount, auditCount, unsaveCount);
        }
        // If no branch matched, the label text is set to the empty string.
        Label lblSaveStatus =parentView.getControl(KEY_LBLSAVESTATUS);
        lblSaveStatus.setText(tipSaveStatus);
    }
}
