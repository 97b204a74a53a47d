/*
 * Stand-in for the platform's transactions over the in-memory store of HRBaseServiceHelper.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
