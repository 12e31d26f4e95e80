/*
 * Runs a short demonstration against an in-memory HSQLDB. It creates and fills the dept table and
 * a dept_name procedure, then wires a TemplateAppModule, an entity definition with English
 * labelled commit messages, and a view object that blocks navigation away from a modified row. It
 * prints what next() does before and after a commit, the OUT value of a procedure call made
 * through the module's transaction, and every row. Last, it prints each faces message queued
 * during the run.
 */
package elbeto.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;

import javax.faces.application.FacesMessage;

import elbeto.base.TemplateAppModule;
import elbeto.base.TemplateEntityObject;
import elbeto.base.TemplateViewObject;
import elbeto.base.TemplateViewRow;

import oracle.jbo.Row;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.EntityDefImpl;

import org.apache.myfaces.test.mock.MockFacesContext;

import util.DBUtils;

/**
 * Plays the host's part, as ADF's runtime and UI would: an in-memory HSQLDB stands in for the
 * Oracle database, MockFacesContext for the JSF request and stubs/ for ADF Business Components.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // A named in-memory database outlives the setup connection closed below, so the
        // transaction's own connection sees the same table.
        String url = "jdbc:hsqldb:mem:example;hsqldb.tx=mvcc";
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE dept (id INTEGER PRIMARY KEY, name VARCHAR(40))");
            // dept_name writes the name for an id into its OUT parameter, which is the shape
            // DBUtils.callprocedure is given below.
            statement.execute("CREATE PROCEDURE dept_name(IN p_id INTEGER, OUT p_name VARCHAR(40)) READS SQL DATA " +
                              "SET p_name = (SELECT name FROM dept WHERE id = p_id)");
            for (Object[] dept : new Object[][] { { 10, "Accounting" }, { 20, "Research" }, { 30, "Sales" } })
                DBUtils.preparedstatement(connection, "INSERT INTO dept VALUES (?, ?)", dept, new String[] { "in", "in" });
        }
        MockFacesContext faces = new MockFacesContext();
        TemplateAppModule module = new TemplateAppModule();
        DBTransaction transaction = module.getDBTransaction();
        transaction.connect(url, "SA", "");

        EntityDefImpl dept = new EntityDefImpl("dept", new String[] { "ID", "NAME" }, TemplateEntityObject.class);
        // According to the entity tests, these properties make the commit queue "the changes on
        // departments are commited".
        dept.setProperty("showMessage", "true");
        dept.setProperty("language", "english");
        dept.setProperty("Label", "departments");
        TemplateViewObject depts =
            module.createViewObject("Depts", TemplateViewObject.class, TemplateViewRow.class, dept);
        depts.setProperty("LockNavigateModifiedRecord", "true");
        depts.setProperty("language", "english");
        depts.executeQuery();

        depts.getCurrentRow().setAttribute("NAME", "Finance");
        // Prints Finance, because the modified row blocks next(), which queues the English notice
        // instead.
        System.out.println("next() on a modified row stays on " + depts.next().getAttribute(1));
        transaction.commit();
        System.out.println("next() after commit moves to " + depts.next().getAttribute(1));

        // param[1] is a placeholder that the call replaces with the OUT value, Sales for id 30.
        Object[] param = { 30, "" };
        DBUtils.callprocedure(transaction, "{call dept_name(?, ?)}", param, new String[] { "in", "out" });
        System.out.println("dept_name(30) returns " + param[1]);

        // The loop ends when next() returns null after the last row.
        for (Row row = depts.first(); row != null; row = depts.next())
            System.out.println("row " + row.getAttribute(0) + " " + row.getAttribute(1));
        for (Iterator<?> messages = faces.getMessages(); messages.hasNext(); )
            System.out.println("message: " + ((FacesMessage)messages.next()).getSummary());
    }
}
