/*
 * Adds commit and rollback notices and lock-failure diagnostics to an entity, each switched on by
 * a custom property on the entity definition. After a commit or rollback with showMessage set, a
 * faces info message in Persian or English is queued, naming the Label property when present. With
 * Inconsistance set, a lock that fails because the database row differs logs each differing
 * attribute to standard output, then the same exception is rethrown.
 */
package elbeto.base;

import oracle.jbo.RowInconsistentException;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.TransactionEvent;

import util.JSFUtils;

public class TemplateEntityObject extends EntityImpl {

    /**
     * Persian is the default: the result is true when the language property is absent, and false
     * only for a value other than persian in any letter case.
     */
    private boolean isFarsi() {
        if (getEntityDef().getProperty("language") == null || ((String)getEntityDef().getProperty("language")).equalsIgnoreCase("persian"))
            return true;
        else
            return false;
    }

    @Override
    public void afterCommit(TransactionEvent transactionEvent) {
        super.afterCommit(transactionEvent);
        if (getEntityDef().getProperty("showMessage") != null) {
            String label = (String)getEntityDef().getProperty("Label");
            String message;
            if (isFarsi())
                message = "تغییرات ثبت گردید";
            else
                message = "changes are commited";

            // A Label replaces the generic text; for example, Label Customer gives the changes on
            // Customer are commited.
            if (label != null)
                if (isFarsi())
                    message = " تغییرات بر روی " + label + " ثبت گردید";
                else
                    message = "the changes on " + label + " are commited";
            JSFUtils.addFacesInfoMessage(message);
        }
    }

    @Override
    public void afterRollback(TransactionEvent transactionEvent) {
        super.afterRollback(transactionEvent);
        if (getEntityDef().getProperty("showMessage") != null) {
            String label = (String)getEntityDef().getProperty("Label");
            String message;
            if (isFarsi())
                message = "تغییرات لغو گردید";
            else
                message = "the changes are rollbacked";

            if (label != null)
                if (isFarsi())
                    message = " تغییرات بر روی " + label + " لغو گردید";
                else
                    message = "the changes on " + label + " are rollbacked";
            JSFUtils.addFacesInfoMessage(message);
        }
    }


    public void lock() {
        if (getEntityDef().getProperty("Inconsistance") != null) {
            try {
                super.lock();
            } catch (RowInconsistentException e) {
                // The diagnostic runs before the rethrow, so the caller still receives the
                // original exception.
                checkInconsistentAttrs();
                throw e;
            }
        } else {
            super.lock();
        }

    }

    private void checkInconsistentAttrs() {
        int count = getAttributeCount();
        Object[] currValues = new Object[count];
        // Values and change flags are saved first because the refresh below overwrites them with
        // database values.
        boolean[] attributeChanges = new boolean[count];
        for (int i = 0; i < count; i++) {
            currValues[i] = getAttribute(i);
            attributeChanges[i] = isAttributeChanged(i);
        }
        // re-read the row from the database, then restore the pending values below
        refresh(0);
        for (int i = 0; i < count; i++) {
            // The posted value is what the row held when read, so a mismatch with the refreshed
            // value, including null against non-null, shows the database copy changed since then.
            Object origValue = getPostedAttribute(i);
            Object currDbValue = getAttribute(i);
            if ((origValue == null && currDbValue != null) ||
                (origValue != null && (currDbValue == null || !origValue.equals(currDbValue)))) {
                System.out.println("Inconsistent attribute " + getAttributeNames()[i]);
                System.out.println("  Queried from DB = " + origValue);
                System.out.println("  Now in DB = " + currDbValue);
            }
            // Edited attributes are restored as changed so they stay dirty and are still posted;
            // untouched ones are restored without a change flag.
            if (attributeChanges[i]) {
                populateAttributeAsChanged(i, currValues[i]);
            } else {
                populateAttribute(i, currValues[i]);
            }
        }
    }
}
