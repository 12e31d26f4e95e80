/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import java.util.EventObject;

/**
 * Handed to the entities and view objects of a transaction that commits or rolls back.
 */
public class TransactionEvent extends EventObject {
    public TransactionEvent(DBTransaction transaction) {
        super(transaction);
    }
}
