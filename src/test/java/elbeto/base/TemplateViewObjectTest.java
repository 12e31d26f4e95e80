/*
 * Checks the navigation, query and row-status behaviour that TemplateViewObject and
 * TemplateViewRow add, each part switched on by a view object property. The properties tested save
 * and restore the current row across a rollback, keep the current row across executeQuery, and
 * block moves or inserts while the current row is modified. A blocked operation leaves the current
 * row in place and queues a faces message: English when language is english, and BLOCKED_PERSIAN
 * otherwise. The row's currentRowDMLStatus attribute follows the entity state until it is set, and
 * setting it lifts these blocks.
 */
package elbeto.base;

import java.sql.SQLException;

import oracle.jbo.Row;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class TemplateViewObjectTest extends ModuleTestBase {
    private static final String BLOCKED_PERSIAN = "ابتدا وضعیت رکورد جاری را مشخص نمایید";

    /**
     * Attribute 0 is the key column ID.
     */
    private static Object id(Row row) {
        return row.getAttribute(0);
    }

    @Test
    public void returnSavedStatusRestoresCurrentRowAfterRollback() {
        TemplateViewObject depts = depts("rollbackKeepCurrent");
        // With a range size of 2 over three rows, last() on id 30 puts the range at start 1,
        // covering 20 and 30.
        depts.setRangeSize(2);
        depts.last();
        depts.getCurrentRow().setAttribute("NAME", "Finance");
        // DBTransaction.rollback calls beforeRollback on every view object, then re-executes their
        // queries, which moves the current row back to id 10.
        transaction.rollback();
        assertEquals(10, id(depts.getCurrentRow()));

        // Restores the current row saved before the rollback, now with its rolled back name Sales,
        // together with its range start.
        depts.returnSavedStatus();
        assertEquals(30, id(depts.getCurrentRow()));
        assertEquals("Sales", depts.getCurrentRow().getAttribute(1));
        assertEquals(1, depts.getRangeStart());
        depts.first();
        // A second call without a new rollback leaves the current row at 10.
        depts.returnSavedStatus();
        assertEquals(10, id(depts.getCurrentRow()));
    }

    @Test
    public void rollbackSavesNothingWhenFalseOrOnNewRow() {
        TemplateViewObject depts = depts();
        // The value "False" saves nothing, so the restore keeps the row the re-executed query
        // chose.
        depts.setProperty("rollbackKeepCurrent", "False");
        depts.last();
        transaction.rollback();
        depts.returnSavedStatus();
        assertEquals(10, id(depts.getCurrentRow()));

        depts.setProperty("rollbackKeepCurrent", "true");
        depts.setRangeSize(1);
        depts.last();
        // A new row is current at the rollback, so even with "true" neither the row nor the range
        // start is restored.
        depts.createInsert();
        transaction.rollback();
        depts.returnSavedStatus();
        assertEquals(10, id(depts.getCurrentRow()));
        assertEquals(0, depts.getRangeStart());
    }

    @Test
    public void executeQueryKeepsCurrentRowOnlyWhenAsked() {
        TemplateViewObject depts = depts("ExecuteKeepCurrent");
        depts.next();
        // The current row 20 survives the re-query while ExecuteKeepCurrent is set; once it is
        // null, the query starts again at 10.
        depts.executeQuery();
        assertEquals(20, id(depts.getCurrentRow()));

        depts.setProperty("ExecuteKeepCurrent", null);
        depts.executeQuery();
        assertEquals(10, id(depts.getCurrentRow()));
    }

    @Test
    public void nextStaysOnModifiedRowUntilCommit() {
        TemplateViewObject depts = depts("LockNavigateModifiedRecord");
        depts.setProperty("language", "english");
        Row row = depts.getCurrentRow();
        row.setAttribute("NAME", "Finance");
        // next returns the modified row itself instead of moving, and it queues the English
        // message because language is english.
        assertSame(row, depts.next());
        assertSame(row, depts.getCurrentRow());
        assertEquals(asList("please commit or rollback the previous change"), takeMessages());

        // After the commit the row is no longer modified, so next moves on to 20.
        transaction.commit();
        assertEquals(20, id(depts.next()));
    }

    @Test
    public void everyMoveStaysOnModifiedRowUntilItsStatusIsSet() {
        TemplateViewObject depts = depts("LockNavigateModifiedRecord");
        Row first = depts.getCurrentRow();
        Row row = depts.next();
        row.setAttribute("NAME", "Finance");
        // Each of the three moves and the setCurrentRow call is refused and queues one message,
        // hence four copies.
        assertSame(row, depts.previous());
        assertSame(row, depts.first());
        assertSame(row, depts.last());
        assertFalse(depts.setCurrentRow(first));
        assertSame(row, depts.getCurrentRow());
        assertEquals(nCopies(4, BLOCKED_PERSIAN), takeMessages());

        // Setting currentRowDMLStatus to 1 lifts the block without a commit.
        row.setAttribute("currentRowDMLStatus", (byte)1);
        assertTrue(depts.setCurrentRow(first));
        assertSame(first, depts.getCurrentRow());
    }

    @Test
    public void createInsertWaitsForCommitOfModifiedRow() throws SQLException {
        TemplateViewObject depts = depts("LockInsertModifiedRecord");
        Row row = depts.getCurrentRow();
        row.setAttribute("NAME", "Finance");
        // While the current row is modified, createInsert adds no row and queues one message.
        depts.createInsert();
        assertSame(row, depts.getCurrentRow());
        assertEquals(asList(BLOCKED_PERSIAN), takeMessages());

        transaction.commit();
        depts.createInsert();
        TemplateViewRow created = (TemplateViewRow)depts.getCurrentRow();
        assertNotSame(row, created);
        // A created row reports status 0, new.
        assertEquals(0, created.getCurrentRowDMLStatus());
        created.setAttribute("ID", 40);
        created.setAttribute("NAME", "Operations");
        // The new entity posts as an INSERT, which another connection can see after the commit.
        transaction.commit();
        assertEquals("Operations", committedName(40));
    }

    @Test
    public void editOnUpdateInsertMakesUnmodifiedRowsReadOnly() {
        TemplateViewRow row = (TemplateViewRow)depts("EditOnUpdateInsert").getCurrentRow();
        // Under EditOnUpdateInsert, an unmodified row (status 1) has a read-only NAME, attribute
        // 1; setting status 2 makes it editable.
        assertEquals(1, row.getCurrentRowDMLStatus());
        assertFalse(row.isAttributeUpdateable(1));
        row.setAttribute("currentRowDMLStatus", (byte)2);
        assertTrue(row.isAttributeUpdateable(1));
    }

    @Test
    public void rowStatusFollowsEntityUntilSet() {
        TemplateViewRow row = (TemplateViewRow)depts().getCurrentRow();
        assertTrue(row.isAttributeUpdateable(1));
        row.setAttribute("NAME", "Finance");
        // The status mirrors the entity: 1 becomes 2 after the edit, and once it is set to 1 it
        // reports 1 even though the name change is still pending.
        assertEquals(2, row.getCurrentRowDMLStatus());
        row.setAttribute("currentRowDMLStatus", (byte)1);
        assertEquals(1, row.getCurrentRowDMLStatus());
    }
}
