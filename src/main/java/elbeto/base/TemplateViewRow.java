/*
 * Lets a view row carry an explicit DML status that overrides its first entity's state; the view
 * object's guards read this status, and it can make every attribute read-only.
 */
package elbeto.base;

import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.ViewRowImpl;

public class TemplateViewRow extends ViewRowImpl {

    byte CurrentRowDMLStatus;

    public Object getAttribute(int i) {
        return super.getAttribute(i);
    }

    public byte getCurrentRowDMLStatus() {
        // Zero means unset, so the first entity's state is returned; setting 0 explicitly returns
        // to that fallback.
        if (CurrentRowDMLStatus != 0)
            return CurrentRowDMLStatus;
        else {
            EntityImpl entity = getEntity(0);
            return entity.getEntityState();
        }
    }

    public boolean isAttributeUpdateable(int i) {
        if (getViewObject().getProperty("EditOnUpdateInsert") != null) {
            // With EditOnUpdateInsert set, a status of 1 locks every attribute.
            if (getCurrentRowDMLStatus() == 1) {
                return false;
            } else
                return super.isAttributeUpdateable(i);
        } else
            return super.isAttributeUpdateable(i);
    }

    public void setCurrentRowDMLStatus(byte CurrentRowDMLStatus) {
        this.CurrentRowDMLStatus = CurrentRowDMLStatus;
    }


    public void setAttribute(String name, Object value) {
        if (name != null && name.equals("currentRowDMLStatus")) {
            // The value must be a Byte, or the cast fails.
            setCurrentRowDMLStatus(((java.lang.Byte)value).byteValue());
            return;
        }
        super.setAttribute(name, value);
    }
}
