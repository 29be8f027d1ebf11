// Stand-in for the platform: the design of a field's editor.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    private Field field;
    private LocaleString height;
    private LocaleString width;
    private boolean fireUpdEvt;
    private boolean autoWrap;

    public void setField(Field field) {
        this.field = field;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    private boolean sectionMagnifier;
    private LocaleString labelWidth;
    private String customeStyles;
    private kd.bos.metadata.form.Style style;

    public void setSectionMagnifier(boolean sectionMagnifier) {
        this.sectionMagnifier = sectionMagnifier;
    }

    public void setLabelWidth(LocaleString labelWidth) {
        this.labelWidth = labelWidth;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    public void setStyle(kd.bos.metadata.form.Style style) {
        this.style = style;
    }

    /** the editor's run-time metadata, with its field's key and, for a radio, its group and value */
    @Override
    public Map<String, Object> createControl() {
        // In this stub the height, width, label width, styles and other editor settings set above
        // are never written into the map; the platform's field editor also carries them into its
        // run-time metadata.
        Map<String, Object> control = super.createControl();
        if (field != null) {
            control.put("fieldKey", field.getKey());
        }
        if (field instanceof RadioField) {
            control.put("group", ((RadioField) field).getGroup());
            control.put("value", ((RadioField) field).getItems());
        }
        return control;
    }
}
