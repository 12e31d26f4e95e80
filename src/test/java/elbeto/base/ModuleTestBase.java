package elbeto.base;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;

import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.EntityDefImpl;

import org.apache.myfaces.test.mock.MockFacesContext;

import org.junit.After;
import org.junit.Before;

/**
 * A fresh in-memory database with the dept table (10 Accounting, 20 Research, 30 Sales), a JSF
 * request and a TemplateAppModule connected to the database, for each test.
 */
public abstract class ModuleTestBase {
    private static int databases;
    private String url;
    protected MockFacesContext faces;
    protected TemplateAppModule module;
    protected DBTransaction transaction;
    protected EntityDefImpl dept;

    @Before
    public void createModule() throws SQLException {
        url = "jdbc:hsqldb:mem:test" + ++databases + ";hsqldb.tx=mvcc";
        execute("CREATE TABLE dept (id INTEGER PRIMARY KEY, name VARCHAR(40))").close();
        execute("INSERT INTO dept VALUES (?, ?), (?, ?), (?, ?)", 10, "Accounting", 20, "Research", 30, "Sales").close();
        faces = new MockFacesContext();
        module = new TemplateAppModule();
        transaction = module.getDBTransaction();
        transaction.connect(url, "SA", "");
        dept = new EntityDefImpl("dept", new String[] { "ID", "NAME" }, TemplateEntityObject.class);
    }

    @After
    public void dropDatabase() throws SQLException {
        execute("SHUTDOWN").close();
    }

    /**
     * Runs the statement with these values on a connection of its own, as another user would, and
     * returns the connection open.
     */
    protected Connection execute(String sql, Object... values) throws SQLException {
        Connection connection = DriverManager.getConnection(url, "SA", "");
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            statement.execute();
        }
        return connection;
    }

    /**
     * The name of dept id as another user sees it.
     */
    protected String committedName(int id) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
             PreparedStatement statement = connection.prepareStatement("SELECT name FROM dept WHERE id = ?")) {
            statement.setInt(1, id);
            ResultSet resultSet = statement.executeQuery();
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    /**
     * A TemplateViewObject of TemplateViewRow rows over dept, queried, with each property set.
     */
    protected TemplateViewObject depts(String... properties) {
        TemplateViewObject depts =
            module.createViewObject("Depts", TemplateViewObject.class, TemplateViewRow.class, dept);
        for (String property : properties)
            depts.setProperty(property, "true");
        depts.executeQuery();
        return depts;
    }

    /**
     * The faces messages queued so far; a new request starts with none.
     */
    protected List<String> takeMessages() {
        List<String> summaries = new ArrayList<>();
        for (Iterator<?> messages = faces.getMessages(); messages.hasNext(); )
            summaries.add(((FacesMessage)messages.next()).getSummary());
        faces = new MockFacesContext();
        return summaries;
    }

    /**
     * What the action printed to standard output.
     */
    protected String printedBy(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
