// Stand-in for the platform: the design of a radio field: its value and the group it belongs to.
package kd.bos.metadata.entity.commonfield;

public class RadioField extends Field {
    private String items;
    private String group;

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
