/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import oracle.jbo.RowInconsistentException;

/**
 * One table row. States: 0 new (created, not yet committed), 1 unmodified, 2 modified. Posted
 * values are the ones last read from or posted to the database.
 */
public class EntityImpl {
    private EntityDefImpl def;
    private DBTransaction transaction;
    private byte state;
    private Object[] values;
    private Object[] posted;
    private boolean[] changed;

    void init(EntityDefImpl def, DBTransaction transaction, Object[] values, byte state) {
        this.def = def;
        this.transaction = transaction;
        this.state = state;
        this.values = values;
        this.posted = values.clone();
        this.changed = new boolean[values.length];
    }

    public EntityDefImpl getEntityDef() {
        return def;
    }

    public byte getEntityState() {
        return state;
    }

    public int getAttributeCount() {
        return values.length;
    }

    public String[] getAttributeNames() {
        return def.attributeNames;
    }

    public Object getAttribute(int index) {
        return values[index];
    }

    public boolean isAttributeChanged(int index) {
        return changed[index];
    }

    public Object getPostedAttribute(int index) {
        return posted[index];
    }

    public void populateAttribute(int index, Object value) {
        values[index] = value;
    }

    public void populateAttributeAsChanged(int index, Object value) {
        values[index] = value;
        changed[index] = true;
    }

    /**
     * Re-reads the row into the current values and clears the changed flags; the posted values
     * stay.
     */
    public void refresh(int flags) {
        values = readRow();
        changed = new boolean[values.length];
    }

    /**
     * Fails when another user changed or removed the row since it was read.
     */
    public void lock() {
        if (state != 0 && !Arrays.equals(readRow(), posted))
            throw new RowInconsistentException("Another user has changed the row with key " + posted[0]);
    }

    public void afterCommit(TransactionEvent event) {
        posted = values.clone();
        changed = new boolean[values.length];
        state = 1;
    }

    public void afterRollback(TransactionEvent event) {
        values = posted.clone();
        changed = new boolean[values.length];
        if (state == 2)
            state = 1;
    }

    void setAttribute(String name, Object value) {
        int index = Arrays.asList(def.attributeNames).indexOf(name);
        values[index] = value;
        changed[index] = true;
        if (state == 1)
            state = 2;
        transaction.pending.add(this);
    }

    /**
     * The row as it is now in the database, read by its posted key; all nulls when it is gone.
     */
    private Object[] readRow() {
        String sql = def.select() + " WHERE " + def.attributeNames[0] + " = ?";
        try (PreparedStatement statement = transaction.connection.prepareStatement(sql)) {
            statement.setObject(1, posted[0]);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? def.read(resultSet) : new Object[values.length];
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts a new entity, or updates the row with the posted key.
     */
    void post() throws SQLException {
        String[] names = def.attributeNames;
        String sql = state == 0 ?
            "INSERT INTO " + def.table + " (" + String.join(", ", names) + ") VALUES (" +
            String.join(", ", Collections.nCopies(names.length, "?")) + ")" :
            "UPDATE " + def.table + " SET " + String.join(" = ?, ", names) + " = ? WHERE " + names[0] + " = ?";
        try (PreparedStatement statement = transaction.connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            if (state != 0)
                statement.setObject(values.length + 1, posted[0]);
            statement.executeUpdate();
        }
    }
}
