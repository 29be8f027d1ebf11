/*
 * Keeps the rule designer's extension control elements as a JSON list under one page cache key of
 * the view passed in. Reads turn that JSON back into a list, and writes replace it.
 */
package kd.bos.designer.botp.extcontrol.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.form.IFormView;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据转换规则设计界面的扩展管控元素，存放在设计界面的页面缓存中
 */
public class DataHelper {

    private final static String FORMID_CONVERTRULE_EXTCONTROL_XML = "botp_convertrul_extcontrol_xml";

    public List<ExtControlElement> getExtControlElements(IFormView parentView) {
        final String json = parentView.getPageCache().get(FORMID_CONVERTRULE_EXTCONTROL_XML);
        if (StringUtils.isBlank(json)) {
            // A blank or missing entry yields a new empty list, never null.
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(json, ExtControlElement.class);
    }

    public void refreshExtControlElements(IFormView parentView, List<ExtControlElement> elements) {
        // The whole list is overwritten, so callers must pass the complete set of elements, not
        // just the changed ones.
        parentView.getPageCache().put(FORMID_CONVERTRULE_EXTCONTROL_XML, SerializationUtils.toJsonString(elements));
    }
}
