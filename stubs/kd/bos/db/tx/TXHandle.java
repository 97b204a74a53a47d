/*
 * Stand-in for the platform's transaction handle: close() puts the store back as it was at
 * requiresNew when a rollback was marked.
 */
package kd.bos.db.tx;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle {

    private final Object snapshot = HRBaseServiceHelper.snapshot();

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            HRBaseServiceHelper.restore(snapshot);
        }
    }
}
