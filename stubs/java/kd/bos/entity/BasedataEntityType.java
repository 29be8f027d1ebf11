// Stand-in for the platform: the head entity type of basedata, with the field that holds its status.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String billStatus;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
