/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.Key;
import oracle.jbo.Row;

/**
 * The rows of one entity definition's table, ordered by key, with a current row and a range
 * (rangeSize -1, the default, means all rows from the range start). The range follows the current
 * row.
 */
public class ViewObjectImpl {
    private final Map<String, Object> properties = new HashMap<>();
    private final List<ViewRowImpl> rows = new ArrayList<>();
    private DBTransaction transaction;
    private Class<? extends ViewRowImpl> rowClass;
    private EntityDefImpl def;
    private int current = -1;
    private int rangeStart;
    private int rangeSize = -1;

    void init(DBTransaction transaction, Class<? extends ViewRowImpl> rowClass, EntityDefImpl def) {
        this.transaction = transaction;
        this.rowClass = rowClass;
        this.def = def;
    }

    static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void setRangeSize(int rangeSize) {
        this.rangeSize = rangeSize;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeIndexOf(Row row) {
        int index = rows.indexOf(row);
        int inRange = index - rangeStart;
        return index >= 0 && inRange >= 0 && (rangeSize < 0 || inRange < rangeSize) ? inRange : -1;
    }

    /**
     * Selects the table's rows; an entity pending in the transaction is reused, so its changes
     * survive. The first row becomes current.
     */
    public void executeQuery() {
        rows.clear();
        String sql = def.select() + " ORDER BY " + def.attributeNames[0];
        try (PreparedStatement statement = transaction.connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                Object[] values = def.read(resultSet);
                EntityImpl entity = transaction.findPending(def, values[0]);
                rows.add(newRow(entity != null ? entity : def.createEntity(transaction, values, (byte)1)));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        current = rows.isEmpty() ? -1 : 0;
        rangeStart = 0;
    }

    public Row getCurrentRow() {
        return current < 0 ? null : rows.get(current);
    }

    /**
     * Makes the row at index current; past either end returns null and keeps the current row.
     */
    private Row moveTo(int index) {
        if (index < 0 || index >= rows.size())
            return null;
        current = index;
        if (index < rangeStart)
            rangeStart = index;
        else if (rangeSize > 0 && index >= rangeStart + rangeSize)
            rangeStart = index - rangeSize + 1;
        return rows.get(index);
    }

    public Row next() {
        return moveTo(current + 1);
    }

    public Row previous() {
        return moveTo(current - 1);
    }

    public Row first() {
        return moveTo(0);
    }

    public Row last() {
        return moveTo(rows.size() - 1);
    }

    public boolean setCurrentRow(Row row) {
        return moveTo(rows.indexOf(row)) != null;
    }

    /**
     * Makes the row with this key current, at rangeIndex within the range when that is not -1.
     */
    public Row findAndSetCurrentRowByKey(Key key, int rangeIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getKey().equals(key)) {
                if (rangeIndex >= 0)
                    rangeStart = Math.max(0, i - rangeIndex);
                return moveTo(i);
            }
        }
        return null;
    }

    /**
     * Creates a row over a new entity; insertRow puts it in the row set.
     */
    public Row createRow() {
        EntityImpl entity = def.createEntity(transaction, new Object[def.attributeNames.length], (byte)0);
        transaction.pending.add(entity);
        return newRow(entity);
    }

    /**
     * Inserts the row after the current row and makes it current.
     */
    public void insertRow(Row row) {
        rows.add(current + 1, (ViewRowImpl)row);
        moveTo(current + 1);
    }

    /**
     * The UI's CreateInsert operation; a null row from createRow inserts nothing.
     */
    public void createInsert() {
        Row row = createRow();
        if (row != null)
            insertRow(row);
    }

    public void beforeRollback(TransactionEvent event) {
    }

    private ViewRowImpl newRow(EntityImpl entity) {
        ViewRowImpl row = newInstance(rowClass);
        row.init(this, entity);
        return row;
    }
}
