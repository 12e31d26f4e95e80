/*
 * Extends a view object with optional behaviours driven by custom view properties: keeping the
 * current row across a rollback or a re-query, and blocking navigation or row creation while the
 * current row's status is not 1. The rollback case is split in two: beforeRollback stores the
 * current row's key, range start and in-range index in fields, and a later call to
 * returnSavedStatus restores them, so returnSavedStatus has to follow the rollback. Blocked
 * operations queue a faces info message in Persian or English and leave the current row where it
 * is.
 */
package elbeto.base;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.server.TransactionEvent;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;

import util.JSFUtils;

public class TemplateViewObject extends ViewObjectImpl {
    /**
     * Filled by beforeRollback and read by returnSavedStatus; a null key means no position is
     * saved.
     */
    Key currentRowKey;
    int firstRowInRange;
    int currentRowIndexInRange;

    @Override
    public void beforeRollback(TransactionEvent transactionEvent) {
        String keepCurrent = (String)getProperty("rollbackKeepCurrent");
        // Any value except false, in any letter case, enables saving; for example, true or yes.
        if (keepCurrent != null && !keepCurrent.equalsIgnoreCase("false")) {
            ViewRowImpl currentRow = (ViewRowImpl)getCurrentRow();
            if (currentRow != null) {

                byte newRowState = currentRow.getNewRowState();
                // Rows whose new-row state is -1 or 0 are not saved, and the fields then keep
                // whatever they held before.
                if (newRowState != -1 && newRowState != 0) {
                    currentRowKey = currentRow.getKey();
                    firstRowInRange = getRangeStart();
                    this.currentRowIndexInRange = getRangeIndexOf(currentRow);
                }
            }
        }
        super.beforeRollback(transactionEvent);
    }

    public void returnSavedStatus() {
        if (currentRowKey != null) {
            setRangeStart(this.firstRowInRange);
            // The range start is restored first so that the saved in-range index points into the
            // same window; for example, start 20 with index 3 refers to absolute row 23.
            findAndSetCurrentRowByKey(currentRowKey, this.currentRowIndexInRange);
        }
        // Cleared even when nothing was restored, so each saved position is used at most once.
        currentRowKey = null;

    }

    @Override
    public void executeQuery() {
        // Unlike rollbackKeepCurrent, any non-null value here, even false, enables it; the locals
        // shadow the fields so a position saved for a rollback is left untouched.
        String keepCurrent = (String)getProperty("ExecuteKeepCurrent");
        Key currentRowKey = null;
        int firstRowInRange = 0;
        int currentRowIndexInRange = 0;

        if (keepCurrent != null) {
            ViewRowImpl currentRow = (ViewRowImpl)getCurrentRow();
            if (currentRow != null) {

                byte newRowState = currentRow.getNewRowState();
                if (newRowState != -1 && newRowState != 0) {
                    currentRowKey = currentRow.getKey();
                    firstRowInRange = getRangeStart();
                    currentRowIndexInRange = getRangeIndexOf(currentRow);
                }
            }
        }
        super.executeQuery();

        if (keepCurrent != null && currentRowKey != null) {
            setRangeStart(firstRowInRange);
            findAndSetCurrentRowByKey(currentRowKey, currentRowIndexInRange);
        }
    }

    /**
     * Reads the view object's own language property; as in the entity version, an absent value
     * means Persian.
     */
    private boolean isFarsi() {
        if (getProperty("language") == null || ((String)getProperty("language")).equalsIgnoreCase("persian"))
            return true;
        else
            return false;
    }


    public Row next() {
        // Only TemplateViewRow rows are checked, so rows of other classes navigate freely; a
        // status of 1 is the only one that lets the move through.
        if (getProperty("LockNavigateModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                // Returning the unchanged current row keeps the caller on that row instead of
                // moving.
                return r;
            }
        }
        return super.next();
    }


    public Row previous() {
        if (getProperty("LockNavigateModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                return r;
            }
        }
        return super.previous();
    }

    public Row first() {
        if (getProperty("LockNavigateModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                return r;
            }
        }
        return super.first();
    }

    public Row last() {
        if (getProperty("LockNavigateModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                return r;
            }
        }
        return super.last();
    }

    /**
     * When blocked, returns null without creating a row and without an exception; only the faces
     * message signals it.
     */
    public Row createRow() {
        // Controlled by its own property, LockInsertModifiedRecord, independent of the navigation
        // lock.
        if (getProperty("LockInsertModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                return null;
            }
        }
        return super.createRow();
    }


    public boolean setCurrentRow(Row row) {
        if (getProperty("LockNavigateModifiedRecord") != null) {
            Row r = getCurrentRow();
            if (r != null && r instanceof TemplateViewRow &&
                ((TemplateViewRow)r).getCurrentRowDMLStatus() != 1) {
                if (isFarsi())
                    JSFUtils.addFacesInfoMessage("ابتدا وضعیت رکورد جاری را مشخص نمایید");
                else
                    JSFUtils.addFacesInfoMessage("please commit or rollback the previous change");
                // false reports that the current row was not changed.
                return false;
            }
        }
        return super.setCurrentRow(row);
    }
}
