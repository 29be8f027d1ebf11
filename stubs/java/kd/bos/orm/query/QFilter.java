// Stand-in for the platform: a filter on one property, joined with others by and; it tests data entities itself.
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject dataEntity) {
        boolean result = testSelf(dataEntity);
        for (QFilter and : ands) {
            result = result && and.test(dataEntity);
        }
        return result;
    }

    private boolean testSelf(DynamicObject dataEntity) {
        Object actual = readProperty(dataEntity, property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            // Only =, != or <>, in and not in are handled in this stub, and any other compare type
            // throws; the platform's QFilter also accepts compare types such as > and like.
            default:
                throw new IllegalArgumentException("compare type not supported: " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : java.util.Arrays.asList((Object[]) value);
        for (Object item : values) {
            if (same(actual, item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual == null ? null : actual.toString(), expected == null ? null : expected.toString());
    }

    private static Object readProperty(DynamicObject dataEntity, String path) {
        Object current = dataEntity;
        for (String name : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject obj = (DynamicObject) current;
            current = "id".equals(name) ? obj.getPkValue() : obj.get(name);
        }
        return current;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject dataEntity) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(dataEntity)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
        for (QFilter and : ands) {
            text.append(" and (").append(and).append(')');
        }
        return text.toString();
    }

    /** the filter as a string (JDK serialization, Base64) */
    public String toSerializedString() {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
