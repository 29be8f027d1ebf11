// Stand-in for the platform: serializes objects of the known types to text and back, or to a map of their properties. The platform writes its own JSON; the stand-in hands the object graph to the JDK's serialization, as Base64 text, and maps through Jackson.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer {
    private final Set<String> knownTypes = new HashSet<>();

    public DcJsonSerializer(List<IDataEntityType> dataEntityTypes) {
        for (IDataEntityType type : dataEntityTypes) {
            knownTypes.add(type.getName());
        }
    }

    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public String serializeToString(Object value, Object option) {
        checkKnown(value);
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object deserializeFromString(String text, Object option) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            Object value = in.readObject();
            checkKnown(value);
            return value;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> serializeToMap(Object value, Object baseValue) {
        return DC_MAPPER.convertValue(value, Map.class);
    }

    /** the types are named as OrmUtils names them: by the class's simple name */
    private void checkKnown(Object value) {
        if (!knownTypes.contains(value.getClass().getSimpleName())) {
            throw new IllegalArgumentException("not a known type: " + value.getClass().getName());
        }
    }

    /** the platform names the properties of a serialized entity as its metadata does: capitalized ("Items", "Value") */
    private static final ObjectMapper DC_MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(com.fasterxml.jackson.databind.PropertyNamingStrategies.UPPER_CAMEL_CASE);
}
