// Stand-in for the platform: the submit operation of a bill.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {
    public Submit() {
        super("submit");
    }
}
