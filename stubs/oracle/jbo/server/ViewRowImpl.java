/* Stand-in for Oracle ADF Business Components, written from this project's calls. */
package oracle.jbo.server;

import oracle.jbo.Key;
import oracle.jbo.Row;

/**
 * A view object's row over one entity.
 */
public class ViewRowImpl implements Row {
    private ViewObjectImpl viewObject;
    private EntityImpl entity;

    void init(ViewObjectImpl viewObject, EntityImpl entity) {
        this.viewObject = viewObject;
        this.entity = entity;
    }

    public ViewObjectImpl getViewObject() {
        return viewObject;
    }

    public EntityImpl getEntity(int index) {
        return entity;
    }

    public Key getKey() {
        return new Key(entity.getAttribute(0));
    }

    /**
     * 0 for a row made by createRow() and not yet committed, 1 otherwise.
     */
    public byte getNewRowState() {
        return (byte)(entity.getEntityState() == 0 ? 0 : 1);
    }

    public Object getAttribute(int index) {
        return entity.getAttribute(index);
    }

    public void setAttribute(String name, Object value) {
        entity.setAttribute(name, value);
    }

    public boolean isAttributeUpdateable(int index) {
        return true;
    }
}
