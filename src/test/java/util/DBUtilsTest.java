/*
 * Checks DBUtils.callprocedure and DBUtils.preparedstatement in both their forms: through the
 * module's DBTransaction, or on a given statement or connection. Each call takes a parameter array
 * and a matching array of "in" or "out" directions. The out entries are overwritten, in order,
 * with the procedure's OUT values or with the columns of the first result row. A successful call
 * returns true, and an SQL error from a signalling procedure or a duplicate key gives false
 * instead of an exception.
 */
package util;

import java.sql.Connection;
import java.sql.SQLException;

import elbeto.base.ModuleTestBase;

import oracle.jbo.domain.Number;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class DBUtilsTest extends ModuleTestBase {
    private static final String DEPT_NAME = "{call dept_name(?, ?)}";
    private static final String FAIL = "{call fail()}";

    @Before
    public void createProcedures() throws SQLException {
        // Runs after ModuleTestBase's @Before, since JUnit 4 runs superclass methods first, so the
        // fresh database and its url already exist.
        execute("CREATE PROCEDURE dept_name(IN p_id INTEGER, OUT p_name VARCHAR(40)) READS SQL DATA " +
                "SET p_name = (SELECT name FROM dept WHERE id = p_id)").close();
        // fail signals SQLSTATE 45000 on every call.
        execute("CREATE PROCEDURE fail() BEGIN ATOMIC SIGNAL SQLSTATE '45000'; END").close();
    }

    @Test
    public void callprocedureThroughTransactionWritesOutValues() {
        // An ADF Number is accepted as the in value: id 20 yields Research.
        Object[] param = { new Number(20), "" };
        assertTrue(DBUtils.callprocedure(transaction, DEPT_NAME, param, new String[] { "in", "out" }));
        assertEquals("Research", param[1]);
    }

    @Test
    public void callprocedureOnStatementWritesOutValues() {
        Object[] param = { 30, "" };
        assertTrue(DBUtils.callprocedure(transaction.createCallableStatement(DEPT_NAME, 1), DEPT_NAME, param,
                                         new String[] { "in", "out" }));
        assertEquals("Sales", param[1]);
    }

    @Test
    public void preparedstatementThroughTransactionRunsSqlAndReadsFirstRow() throws SQLException {
        assertTrue(DBUtils.preparedstatement(transaction, "INSERT INTO dept VALUES (?, ?)", new Object[] { 40L, "Operations" },
                                             new String[] { "in", "in" }));
        // The two out entries take the name and id columns of the first row with an id above 39,
        // which is 40 Operations; the in value 39 stays unchanged.
        Object[] param = { "", 0, 39 };
        assertTrue(DBUtils.preparedstatement(transaction, "SELECT name, id FROM dept WHERE id > ?", param,
                                             new String[] { "out", "out", "in" }));
        assertEquals(asList("Operations", 40, 39), asList(param));
        // The insert went through the transaction's connection, whose auto-commit is off, so
        // another connection sees nothing for 40 yet.
        assertEquals(null, committedName(40));
    }

    @Test
    public void preparedstatementOnConnectionReadsFirstRow() throws SQLException {
        Object[] param = { 10, "" };
        // VALUES 0 only serves to get an open connection from execute.
        try (Connection connection = execute("VALUES 0")) {
            // With ORDER BY, the first row above 10 is id 20.
            assertTrue(DBUtils.preparedstatement(connection, "SELECT name FROM dept WHERE id > ? ORDER BY id", param,
                                                 new String[] { "in", "out" }));
        }
        assertEquals("Research", param[1]);
    }

    @Test
    public void sqlErrorsReturnFalse() throws SQLException {
        assertFalse(DBUtils.callprocedure(transaction, FAIL, new Object[0], new String[0]));
        assertFalse(DBUtils.callprocedure(transaction.createCallableStatement(FAIL, 1), FAIL, new Object[0], new String[0]));
        // Id 10 already exists, so both insert forms break the primary key.
        Object[] duplicate = { 10, "Finance" };
        String[] in = { "in", "in" };
        assertFalse(DBUtils.preparedstatement(transaction, "INSERT INTO dept VALUES (?, ?)", duplicate, in));
        try (Connection connection = execute("VALUES 0")) {
            assertFalse(DBUtils.preparedstatement(connection, "INSERT INTO dept VALUES (?, ?)", duplicate, in));
        }
    }
}
