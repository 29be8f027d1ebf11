// Stand-in for the platform: the audit operation of a bill.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Audit extends FormOperate {
    public Audit() {
        super("audit");
    }
}
