/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The application module's transaction: one JDBC connection, auto-commit off, and the entities
 * changed or created since the last commit or rollback.
 */
public class DBTransaction {
    Connection connection;
    final List<ViewObjectImpl> viewObjects = new ArrayList<>();
    final Set<EntityImpl> pending = new LinkedHashSet<>();

    public void connect(String url, String user, String password) {
        try {
            connection = DriverManager.getConnection(url, user, password);
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prepares the call on the transaction's connection; the fetch size is left to the driver.
     */
    public CallableStatement createCallableStatement(String sql, int fetchSize) {
        try {
            return connection.prepareCall(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public PreparedStatement createPreparedStatement(String sql, int fetchSize) {
        try {
            return connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Locks every pending entity, then posts them and commits. When a lock fails, its exception
     * reaches the caller and the changes stay pending.
     */
    public void commit() {
        List<EntityImpl> posted = new ArrayList<>(pending);
        for (EntityImpl entity : posted)
            entity.lock();
        try {
            for (EntityImpl entity : posted)
                entity.post();
            connection.commit();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        pending.clear();
        TransactionEvent event = new TransactionEvent(this);
        for (EntityImpl entity : posted)
            entity.afterCommit(event);
    }

    public void rollback() {
        TransactionEvent event = new TransactionEvent(this);
        for (ViewObjectImpl viewObject : viewObjects)
            viewObject.beforeRollback(event);
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        List<EntityImpl> rolledBack = new ArrayList<>(pending);
        pending.clear();
        for (EntityImpl entity : rolledBack)
            entity.afterRollback(event);
        for (ViewObjectImpl viewObject : viewObjects)
            viewObject.executeQuery();
    }

    /**
     * The pending entity of def that was read with this key value, or null.
     */
    EntityImpl findPending(EntityDefImpl def, Object keyValue) {
        for (EntityImpl entity : pending)
            if (entity.getEntityDef() == def && Objects.equals(entity.getPostedAttribute(0), keyValue))
                return entity;
        return null;
    }
}
