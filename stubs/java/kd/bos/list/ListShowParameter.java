// Stand-in for the platform: what a list of an entity is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * The flag is only stored and nothing in this stub reads it, so the list shows the same rows
     * either way; on the platform it opens the list for picking rows to hand back.
     */
    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    private boolean isolationOrg;
    private Long useOrgId;
    private final ListUserOption listUserOption = new ListUserOption();

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    private Object selectedRow;

    public void setSelectedRow(Object selectedRow) {
        this.selectedRow = selectedRow;
    }

    private final java.util.List<Object> linkQueryPkIds = new java.util.ArrayList<>();

    /** the list shows only the bills added here, when any are */
    public void addLinkQueryPkId(Object pkId) {
        linkQueryPkIds.add(pkId);
    }

    public java.util.List<Object> getLinkQueryPkIds() {
        return linkQueryPkIds;
    }
}
