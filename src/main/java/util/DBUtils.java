/*
 * Binds an array of Java values to JDBC statement parameters, runs the statement and writes any
 * results back into that same array, so callers pass inputs and receive outputs through one
 * Object[]. A parallel String[] marks each entry "in" or "out", and entries with any other marker
 * are neither bound nor read. detectType maps each value's runtime class to a java.sql.Types code,
 * and that code picks both the setter and the getter, so an "out" entry must hold a placeholder
 * value of the wanted type before the call. The callprocedure overloads run callable statements
 * with positional parameters; the preparedstatement overloads bind inputs to placeholders and read
 * outputs from the first result row. Every method returns true on success, prints SQL errors to
 * standard output and returns false, and closes the statements it uses.
 */
package util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jbo.server.DBTransaction;

public class DBUtils {
    // Type code used for oracle.jbo.domain.Number values
    private static final int JBO_NUMBER_TYPE = Types.NUMERIC;
    // Type code returned for values of unsupported types
    private static final int UNKNOWN_TYPE = -11;

    /**
     * The checked classes are unrelated, so at most one test matches; null and any other class
     * (for example BigDecimal or Short) yield UNKNOWN_TYPE, which no switch below has a case for,
     * so such entries are skipped when binding and when reading back.
     */
    private static int detectType(Object obj) {
        if (obj instanceof Integer) {
            return Types.INTEGER;
        } else if (obj instanceof oracle.jbo.domain.Number) {
            return JBO_NUMBER_TYPE;
        } else if (obj instanceof Long) {
            return Types.BIGINT;
        } else if (obj instanceof String) {
            return Types.VARCHAR;
        } else if (obj instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (obj instanceof Float) {
            return Types.FLOAT;
        } else if (obj instanceof Double) {
            return Types.DOUBLE;
        } else {
            return UNKNOWN_TYPE;
        }
    }

    /**
     * Uses the caller's statement, which must already be prepared; sql appears only in error
     * messages. Entry k of param maps to parameter position k+1 whether it is "in" or "out", so
     * both kinds share one numbering, and type must be at least as long as param. There is no Long
     * case here: a Long "in" value is not bound, and a Long "out" entry is registered as BIGINT
     * but keeps its old value.
     */
    public static boolean callprocedure(CallableStatement cs, String sql, Object[] param, String[] type) {
        try {
            int i = 1;
            int convertedType;
            for (Object object : param) {
                // The type is derived from the value currently in the array, so for an "out" entry
                // the caller's placeholder decides the registered SQL type.
                convertedType = detectType(object);
                if (type[i - 1].equals("in")) {
                    switch (convertedType) {
                        case Types.INTEGER:
                            cs.setInt(i, (Integer) object);
                            break;
                        case Types.VARCHAR:
                            cs.setString(i, (String) object);
                            break;
                        case JBO_NUMBER_TYPE:
                            // A domain Number input is bound as the int returned by intValue, not
                            // as a decimal.
                            cs.setInt(i, ((oracle.jbo.domain.Number) object).intValue());
                            break;
                        case Types.FLOAT:
                            cs.setFloat(i, (Float) object);
                            break;
                        case Types.DOUBLE:
                            cs.setDouble(i, (Double) object);
                            break;
                        case Types.BOOLEAN:
                            cs.setBoolean(i, (Boolean) object);
                            break;
                    }
                }
                if (type[i - 1].equals("out")) {
                    // Registration must happen before execute, or the output cannot be fetched;
                    // for example a String placeholder registers VARCHAR.
                    cs.registerOutParameter(i, convertedType);
                }
                i++;
            }
            // Positions restart at 1 so the read-back loop visits the same positions that were
            // registered.
            i = 1;
            cs.execute();
            // The types are detected again from the unchanged array, so each getter matches the
            // type registered before execution.
            for (Object object : param) {
                convertedType = detectType(object);
                if (type[i - 1].equals("out")) {
                    switch (convertedType) {
                        case Types.INTEGER:
                            // Overwriting the caller's array entry is how the output value reaches
                            // the caller.
                            param[i - 1] = cs.getInt(i);
                            break;
                        case Types.VARCHAR:
                            param[i - 1] = cs.getString(i);
                            break;
                        case JBO_NUMBER_TYPE:
                            // A domain Number output is read with getInt, so after the call that
                            // array entry holds an Integer instead of a domain Number.
                            param[i - 1] = cs.getInt(i);
                            break;
                        case Types.FLOAT:
                            param[i - 1] = cs.getFloat(i);
                            break;
                        case Types.DOUBLE:
                            param[i - 1] = cs.getDouble(i);
                            break;
                        case Types.BOOLEAN:
                            param[i - 1] = cs.getBoolean(i);
                            break;
                    }
                }
                i++;
            }
            return true;
        } catch (SQLException sqlException) {
            System.out.println("calling " + sql + " result in error: " + sqlException.getMessage());
            return false;
        } finally {
            try {
                // The caller's statement is closed here in every case, so it cannot be reused
                // after this method.
                cs.close();
            } catch (SQLException sqlException) {
                System.out.println("calling " + sql + " result in error: " + sqlException.getMessage());
                return false;
            }
        }
    }

    /**
     * Works like the other overload, but builds the callable statement from the transaction
     * itself, handles Long values as BIGINT in both directions, and also prints the stack trace on
     * failure.
     */
    public static boolean callprocedure(DBTransaction DB, String sql, Object[] param, String[] type) {
        CallableStatement cs = DB.createCallableStatement(sql, 1);
        try {
            int i = 1;
            int convertedType;
            for (Object object : param) {
                convertedType = detectType(object);
                if (type[i - 1].equals("in")) {
                    switch (convertedType) {
                        case Types.BIGINT:
                            cs.setLong(i, (Long) object);
                            break;
                        case Types.INTEGER:
                            cs.setInt(i, (Integer) object);
                            break;
                        case Types.VARCHAR:
                            cs.setString(i, (String) object);
                            break;
                        case JBO_NUMBER_TYPE:
                            cs.setInt(i, ((oracle.jbo.domain.Number) object).intValue());
                            break;
                        case Types.FLOAT:
                            cs.setFloat(i, (Float) object);
                            break;
                        case Types.DOUBLE:
                            cs.setDouble(i, (Double) object);
                            break;
                        case Types.BOOLEAN:
                            cs.setBoolean(i, (Boolean) object);
                            break;
                    }
                }
                if (type[i - 1].equals("out")) {
                    cs.registerOutParameter(i, convertedType);
                }
                i++;
            }
            i = 1;
            // Positions were numbered from 1 in array order, so the statement text must list its
            // parameters in the same order as param.
            cs.execute();
            for (Object object : param) {
                convertedType = detectType(object);
                if (type[i - 1].equals("out")) {
                    switch (convertedType) {
                        case Types.BIGINT:
                            param[i - 1] = cs.getLong(i);
                            break;
                        case Types.INTEGER:
                            param[i - 1] = cs.getInt(i);
                            break;
                        case Types.VARCHAR:
                            param[i - 1] = cs.getString(i);
                            break;
                        case Types.FLOAT:
                            param[i - 1] = cs.getFloat(i);
                            break;
                        // A domain Number output comes back as an Integer, so the entry's class
                        // changes after the call.
                        case JBO_NUMBER_TYPE:
                            param[i - 1] = cs.getInt(i);
                            break;
                        case Types.DOUBLE:
                            param[i - 1] = cs.getDouble(i);
                            break;
                        case Types.BOOLEAN:
                            param[i - 1] = cs.getBoolean(i);
                            break;
                    }
                }
                i++;
            }
            return true;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            System.out.println("calling " + sql + " result in error: " + sqlException.getMessage());
            return false;
        } finally {
            try {
                cs.close();
            } catch (SQLException sqlException) {
                System.out.println("calling " + sql + " result in error: " + sqlException.getMessage());
                return false;
            }
        }
    }

    /**
     * Only "in" entries consume placeholders, numbered in order while "out" entries are skipped;
     * "out" entries are then filled from the first row's columns, numbered the same way. Example:
     * type {"in","out","in","out"} binds param[0] to ?1 and param[2] to ?2, then sets param[1]
     * from column 1 and param[3] from column 2.
     */
    public static boolean preparedstatement(DBTransaction db, String sql, Object[] param, String[] type) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = db.createPreparedStatement(sql, 1);
            // i counts placeholders or columns and moves only on matching entries, while j always
            // tracks the array index.
            int i = 1, j = 0, convertedType;
            for (Object object : param) {
                convertedType = detectType(object);
                if (type[j].equals("in")) {
                    switch (convertedType) {
                        case Types.INTEGER:
                            ps.setInt(i, (Integer) object);
                            break;
                        case Types.VARCHAR:
                            ps.setString(i, (String) object);
                            break;
                        case JBO_NUMBER_TYPE:
                            // The domain Number is bound through intValue, the same as in the
                            // callable overloads.
                            ps.setInt(i, ((oracle.jbo.domain.Number) object).intValue());
                            break;
                        case Types.FLOAT:
                            ps.setFloat(i, (Float) object);
                            break;
                        case Types.DOUBLE:
                            ps.setDouble(i, (Double) object);
                            break;
                        case Types.BOOLEAN:
                            ps.setBoolean(i, (Boolean) object);
                            break;
                        case Types.BIGINT:
                            ps.setLong(i, (Long) object);
                            break;
                    }
                    i += 1;
                }
                j += 1;
            }
            // The counters reset so that column numbering for outputs starts again at 1 and the
            // array walk starts at entry 0.
            i = 1;
            j = 0;
            // Any "out" marker means the statement must return rows, so executeQuery is used; with
            // none, execute runs it and any result it produces is discarded.
            Boolean hasOut = false;
            for (String t:type)
                if (t.equals("out"))
                    hasOut = true;
            if (!hasOut) {
                ps.execute();
            } else {
                rs = ps.executeQuery();
                // Only the first row is read; any further rows are ignored.
                rs.next();
                for (Object object : param) {
                    convertedType = detectType(object);
                    if (type[j].equals("out")) {
                        switch (convertedType) {
                            case Types.INTEGER:
                                // Outputs are written back into param at the array index j, while
                                // the column read is i.
                                param[j] = rs.getInt(i);
                                break;
                            case Types.VARCHAR:
                                param[j] = rs.getString(i);
                                break;
                            // A domain Number output is read with getInt, so the caller gets an
                            // Integer in that entry.
                            case JBO_NUMBER_TYPE:
                                param[j] = rs.getInt(i);
                                break;
                            case Types.FLOAT:
                                param[j] = rs.getFloat(i);
                                break;
                            case Types.DOUBLE:
                                param[j] = rs.getDouble(i);
                                break;
                            case Types.BOOLEAN:
                                param[j] = rs.getBoolean(i);
                                break;
                            case Types.BIGINT:
                                param[j] = rs.getLong(i);
                                break;
                        }
                        i += 1;
                    }
                    j += 1;
                }
            }
            return true;
        } catch (SQLException sqlException) {
            // Only the exception message is printed here, without the SQL text.
            System.out.println(sqlException.getMessage());
            return false;
        } finally {
            // The result set is closed before its statement; either may still be null if
            // preparation or execution failed early.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException sqlException) {
                System.out.println(sqlException.getMessage());
                // As in the callable overloads, returning from finally turns a successful run into
                // false when closing fails.
                return false;
            }
        }
    }

    /**
     * Same binding and read-back rules as the DBTransaction overload, but the statement is
     * prepared from a plain JDBC Connection; the connection itself is left open for the caller.
     */
    public static boolean preparedstatement(Connection db, String sql, Object[] param, String[] type) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int i = 1, j = 0, convertedType;
            for (Object object : param) {
                convertedType = detectType(object);
                // As in the other overload, an "out" entry takes no placeholder, so the input
                // order in the SQL must match the order of "in" entries in param.
                if (type[j].equals("in")) {
                    switch (convertedType) {
                        case Types.INTEGER:
                            ps.setInt(i, (Integer) object);
                            break;
                        case Types.VARCHAR:
                            ps.setString(i, (String) object);
                            break;
                        case JBO_NUMBER_TYPE:
                            ps.setInt(i, ((oracle.jbo.domain.Number) object).intValue());
                            break;
                        case Types.FLOAT:
                            ps.setFloat(i, (Float) object);
                            break;
                        case Types.DOUBLE:
                            ps.setDouble(i, (Double) object);
                            break;
                        case Types.BOOLEAN:
                            ps.setBoolean(i, (Boolean) object);
                            break;
                        case Types.BIGINT:
                            ps.setLong(i, (Long) object);
                            break;
                    }
                    i += 1;
                }
                j += 1;
            }
            i = 1;
            j = 0;
            Boolean hasOut = false;
            for (String t:type)
                if (t.equals("out"))
                    hasOut = true;
            // With no "out" entries the statement runs through execute, so a statement that
            // returns no rows can still be used.
            if (!hasOut) {
                ps.execute();
            } else {
                rs = ps.executeQuery();
                // Only the first row of the result is mapped onto the "out" entries.
                rs.next();
                for (Object object : param) {
                    convertedType = detectType(object);
                    if (type[j].equals("out")) {
                        switch (convertedType) {
                            case Types.INTEGER:
                                param[j] = rs.getInt(i);
                                break;
                            case Types.VARCHAR:
                                param[j] = rs.getString(i);
                                break;
                            // A domain Number output becomes an Integer in the caller's array.
                            case JBO_NUMBER_TYPE:
                                param[j] = rs.getInt(i);
                                break;
                            case Types.FLOAT:
                                param[j] = rs.getFloat(i);
                                break;
                            case Types.DOUBLE:
                                param[j] = rs.getDouble(i);
                                break;
                            case Types.BOOLEAN:
                                param[j] = rs.getBoolean(i);
                                break;
                            case Types.BIGINT:
                                param[j] = rs.getLong(i);
                                break;
                        }
                        i += 1;
                    }
                    j += 1;
                }
            }
            return true;
        } catch (SQLException sqlException) {
            System.out.println(sqlException.getMessage());
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                // The statement is closed whether or not execution succeeded, so it cannot be
                // reused by the caller.
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException sqlException) {
                System.out.println(sqlException.getMessage());
                return false;
            }
        }
    }
}
