// Stand-in for the platform: one parameter of an SQL statement.
package kd.bos.dataentity;

public class SqlParameter {
    private final Object value;

    /**
     * This stub keeps only the value and drops the name and the SQL type, which the platform's
     * parameter keeps.
     */
    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
