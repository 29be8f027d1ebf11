// Stand-in for the platform: the params of an extension-control element, in order.
package kd.bos.entity.botp.extcontrol;

import java.util.ArrayList;
import java.util.List;

public class ExtControlParam {
    private List<Param> params = new ArrayList<>();

    public List<Param> getParams() {
        return params;
    }

    public void setParams(List<Param> params) {
        this.params = params;
    }

    public ExtControlParam addParam(Param param) {
        params.add(param);
        return this;
    }

    /** one param: a key with its caption, whether it is ticked, and whether it must be filled in, whether its row may not be deleted */
    public static class Param {
        private String key;
        private String desc;
        private boolean enable;
        private boolean mustInput;
        private boolean noDelete;

        public Param() {
        }

        public Param(String key, String desc) {
            this.key = key;
            this.desc = desc;
        }

        public Param(String key, String desc, boolean mustInput) {
            this(key, desc);
            this.mustInput = mustInput;
        }

        public Param(String key, Boolean enable) {
            this.key = key;
            this.enable = enable;
        }

        public Param(String key, boolean enable, boolean mustInput, boolean noDelete) {
            this.key = key;
            this.enable = enable;
            this.mustInput = mustInput;
            this.noDelete = noDelete;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isMustInput() {
            return mustInput;
        }

        public void setMustInput(boolean mustInput) {
            this.mustInput = mustInput;
        }

        public boolean isNoDelete() {
            return noDelete;
        }

        public void setNoDelete(boolean noDelete) {
            this.noDelete = noDelete;
        }
    }
}
