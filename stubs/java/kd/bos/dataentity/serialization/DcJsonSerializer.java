// Stand-in for the platform: serializes an object to a map of its properties (through Jackson).
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class DcJsonSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final ListDcxmlBinder binder;

    public DcJsonSerializer(ListDcxmlBinder binder) {
        this.binder = binder;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object value, Object baseValue) {
        return MAPPER.convertValue(value, Map.class);
    }
}
