// Stand-in for the platform: a multilingual text field: it keeps an OrmLocaleValue, made from a text (in the current language) or from the texts per language.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MultiLangTextProp extends FieldProp {
    @Override
    public Object newValue(DynamicObject owner) {
        return new OrmLocaleValue();
    }

    @Override
    public Object toFieldValue(Object value) {
        OrmLocaleValue localeValue = new OrmLocaleValue();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> item : ((Map<?, ?>) value).entrySet()) {
                localeValue.put(String.valueOf(item.getKey()), item.getValue() == null ? null : item.getValue().toString());
            }
        } else if (value != null) {
            localeValue.setLocaleValue(value.toString());
        }
        return localeValue;
    }
}
