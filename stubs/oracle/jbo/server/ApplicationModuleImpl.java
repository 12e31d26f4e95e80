/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

public class ApplicationModuleImpl {
    private final DBTransaction transaction = new DBTransaction();

    public DBTransaction getDBTransaction() {
        return transaction;
    }

    /**
     * A view object instance of voClass whose rows are rowClass over def's entities. The name is
     * the instance's name in the host's data model; nothing here looks it up.
     */
    public <T extends ViewObjectImpl> T createViewObject(String name, Class<T> voClass,
                                                         Class<? extends ViewRowImpl> rowClass, EntityDefImpl def) {
        T viewObject = ViewObjectImpl.newInstance(voClass);
        viewObject.init(transaction, rowClass, def);
        transaction.viewObjects.add(viewObject);
        return viewObject;
    }
}
