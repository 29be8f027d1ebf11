// Stand-in for the platform: the save operation of a bill.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save() {
        super("save");
    }
}
