// Stand-in for the platform: the head entity type of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    private String billNo;
    private String mainOrg;


    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /** the field of the bill's main org */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** the name of the bill's status field, null if it has none */
    public String getBillStatus() {
        return firstField(kd.bos.entity.property.BillStatusProp.class);
    }

    /** the name of the bill's number field: as the definition names it, else its bill-number field; null if it has none */
    public String getBillNo() {
        return billNo != null ? billNo : firstField(kd.bos.entity.property.BillNoProp.class);
    }

    private String firstField(Class<?> kind) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : getProperties()) {
            if (kind.isInstance(property)) {
                return property.getName();
            }
        }
        return null;
    }

    /** the fields of the head and of the entries, by name */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            fields.putAll(entity.getFields());
        }
        return fields;
    }

    /** the field of the head or of an entry with the name, null if none */
    public kd.bos.dataentity.metadata.IDataEntityProperty findProperty(String name) {
        return getAllFields().get(name);
    }
}
