// Stand-in for the platform: an operation of a form: its type, its options and its parameters.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final String type;
    private final OperateOption option = OperateOption.create();
    private final Map<String, Object> parameter = new HashMap<>();

    protected FormOperate(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public OperateOption getOption() {
        return option;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}
