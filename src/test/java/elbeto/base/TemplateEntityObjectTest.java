/*
 * Checks the commit and rollback messages and the lock diagnostics that TemplateEntityObject
 * gives, driven by custom properties set on the dept entity definition. Each message test edits
 * row 10 through a freshly queried view object, commits or rolls back through the shared
 * DBTransaction, then reads the queued faces messages, which also starts a new request. The lock
 * tests change the row through a second connection between reading and committing.
 * DBTransaction.commit then fails in lock before any post, so the database keeps the other user's
 * value.
 */
package elbeto.base;

import java.sql.SQLException;
import java.util.List;

import oracle.jbo.Row;
import oracle.jbo.RowInconsistentException;
import oracle.jbo.server.EntityImpl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class TemplateEntityObjectTest extends ModuleTestBase {

    /**
     * Edits the first dept row under this language and Label, commits or rolls back, and returns
     * the faces messages.
     */
    private List<String> messagesAfter(boolean commit, String language, String label) {
        // Set on the entity definition before depts() builds a new view object over the current
        // table, so each call starts from what is committed; a null is stored as a property value
        // like any other.
        dept.setProperty("language", language);
        dept.setProperty("Label", label);
        // Setting NAME marks row 10 changed and adds its entity to the transaction's pending set
        // even when the name is already Finance, so every call has something to commit or roll
        // back.
        depts().getCurrentRow().setAttribute("NAME", "Finance");
        if (commit)
            transaction.commit();
        else
            transaction.rollback();
        return takeMessages();
    }

    @Test
    public void commitShowsPersianMessageByDefault() throws SQLException {
        dept.setProperty("showMessage", "true");
        // With language and Label both null the Persian message is expected, and the commit really
        // writes Finance for id 10.
        assertEquals(asList("تغییرات ثبت گردید"), messagesAfter(true, null, null));
        assertEquals("Finance", committedName(10));
    }

    @Test
    public void commitMessageFollowsLanguageLabelAndShowMessage() {
        // Any non-null showMessage, even "false", still shows the message; only the null set below
        // silences it.
        dept.setProperty("showMessage", "false");
        assertEquals(asList("changes are commited"), messagesAfter(true, "english", null));
        assertEquals(asList("the changes on Departments are commited"), messagesAfter(true, "english", "Departments"));
        // The expected labelled Persian text begins with a space.
        assertEquals(asList(" تغییرات بر روی Departments ثبت گردید"), messagesAfter(true, "Persian", "Departments"));
        dept.setProperty("showMessage", null);
        assertEquals(emptyList(), messagesAfter(true, "english", "Departments"));
    }

    @Test
    public void rollbackShowsMessageAndRestoresValues() throws SQLException {
        dept.setProperty("showMessage", "true");
        assertEquals(asList("تغییرات لغو گردید"), messagesAfter(false, null, null));
        // A new view object rereads id 10, so Accounting shows that the rollback restored the
        // value in the transaction as well as in the database.
        assertEquals("Accounting", depts().getCurrentRow().getAttribute(1));
        assertEquals("Accounting", committedName(10));
    }

    @Test
    public void rollbackMessageFollowsLanguageLabelAndShowMessage() {
        dept.setProperty("showMessage", "");
        assertEquals(asList("the changes are rollbacked"), messagesAfter(false, "english", null));
        assertEquals(asList("the changes on Departments are rollbacked"), messagesAfter(false, "english", "Departments"));
        // A null language with a Label gives the labelled Persian message.
        assertEquals(asList(" تغییرات بر روی Departments لغو گردید"), messagesAfter(false, null, "Departments"));
        dept.setProperty("showMessage", null);
        assertEquals(emptyList(), messagesAfter(false, "english", "Departments"));
    }

    @Test
    public void lockPrintsInconsistentAttributesAndKeepsPendingValues() throws SQLException {
        dept.setProperty("Inconsistance", "true");
        Row row = depts().getCurrentRow();
        row.setAttribute("NAME", "Finance");
        // A commit with no outside change prints nothing, and afterCommit makes Finance the posted
        // value.
        assertEquals("", printedBy(transaction::commit));

        // The other connection auto-commits, so the database now holds Audit while the entity's
        // posted value is still Finance.
        execute("UPDATE dept SET name = ? WHERE id = ?", "Audit", 10).close();
        row.setAttribute("NAME", "Treasury");
        // lock compares the reread row, 10 and Audit, with the posted 10 and Finance; only NAME
        // differs, so a single attribute is reported with both values.
        String printed = printedBy(() -> assertThrows(RowInconsistentException.class, transaction::commit));
        // The \R pattern splits on any line break, so the check holds whatever line separator
        // println writes.
        assertEquals(asList("Inconsistent attribute NAME", "  Queried from DB = Finance", "  Now in DB = Audit"),
                     asList(printed.split("\\R")));
        // The row's entity keeps the pending Treasury marked as changed, while the unchanged key
        // stays unmarked.
        EntityImpl entity = ((TemplateViewRow)row).getEntity(0);
        assertEquals("Treasury", entity.getAttribute(1));
        assertTrue(entity.isAttributeChanged(1));
        assertEquals(10, entity.getAttribute(0));
        assertFalse(entity.isAttributeChanged(0));
        // The failed commit posted nothing.
        assertEquals("Audit", committedName(10));
    }

    @Test
    public void lockWithoutInconsistanceFailsWithoutDiagnostics() throws SQLException {
        Row row = depts().getCurrentRow();
        execute("UPDATE dept SET name = ? WHERE id = ?", "Audit", 10).close();
        row.setAttribute("NAME", "Treasury");
        // Without Inconsistance the same conflict still throws, but nothing is printed.
        assertEquals("", printedBy(() -> assertThrows(RowInconsistentException.class, transaction::commit)));
        assertEquals("Audit", committedName(10));
    }
}
