// Stand-in for the platform: a bill's status field: its statuses, each with its name.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class BillStatusProp extends ComboProp {
    /** the status with the value, null if the field has none such */
    public StatusItem getStatusItem(String value) {
        for (ValueMapItem item : getComboItems()) {
            if (item.getValue().equals(value)) {
                return new StatusItem(item.getName());
            }
        }
        return null;
    }

    public static class StatusItem {
        private final LocaleString statusName;

        StatusItem(LocaleString statusName) {
            this.statusName = statusName;
        }

        public LocaleString getStatusName() {
            return statusName;
        }
    }
}
