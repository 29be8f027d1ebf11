// Stand-in for the platform: one extension-control element of a rule: its kind (global checks or multi-select rows), the model it belongs to and its params.
package kd.bos.entity.botp.extcontrol;

import java.util.Objects;

public class ExtControlElement {
    private int type;
    private int modelType;
    private ExtControlParam extControlParam = new ExtControlParam();

    public enum TypeEnum {
        GLOBAL_CONDITION(1), MULTISELECT_CONDITION(2);

        private final int type;

        TypeEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static ExtControlElement createNewInstanceByGlobalCondition(int modelType) {
        return newInstance(TypeEnum.GLOBAL_CONDITION.getType(), modelType);
    }

    public static ExtControlElement createNewInstanceByMultiSelect(int modelType) {
        return newInstance(TypeEnum.MULTISELECT_CONDITION.getType(), modelType);
    }

    private static ExtControlElement newInstance(int type, int modelType) {
        ExtControlElement element = new ExtControlElement();
        element.type = type;
        element.modelType = modelType;
        return element;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public ExtControlParam getExtControlParam() {
        return extControlParam;
    }

    public void setExtControlParam(ExtControlParam extControlParam) {
        this.extControlParam = extControlParam;
    }

    /** elements of one type and one model are the same element */
    @Override
    public int hashCode() {
        return Objects.hash(type, modelType);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExtControlElement && ((ExtControlElement) obj).type == type
                && ((ExtControlElement) obj).modelType == modelType;
    }
}
