/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A table and its columns, the first column being the primary key, with custom properties.
 */
public class EntityDefImpl {
    final String table;
    final String[] attributeNames;
    private final Class<? extends EntityImpl> entityClass;
    private final Map<String, Object> properties = new HashMap<>();

    public EntityDefImpl(String table, String[] attributeNames, Class<? extends EntityImpl> entityClass) {
        this.table = table;
        this.attributeNames = attributeNames;
        this.entityClass = entityClass;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    String select() {
        return "SELECT " + String.join(", ", attributeNames) + " FROM " + table;
    }

    Object[] read(ResultSet resultSet) throws SQLException {
        Object[] values = new Object[attributeNames.length];
        for (int i = 0; i < values.length; i++)
            values[i] = resultSet.getObject(i + 1);
        return values;
    }

    EntityImpl createEntity(DBTransaction transaction, Object[] values, byte state) {
        EntityImpl entity = ViewObjectImpl.newInstance(entityClass);
        entity.init(this, transaction, values, state);
        return entity;
    }
}
