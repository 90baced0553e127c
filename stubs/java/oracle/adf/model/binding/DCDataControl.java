// Stand-in for ADF Model's DCDataControl: a data control whose transaction is dirty from its
// first change until its frame commits or rolls back.
package oracle.adf.model.binding;

public class DCDataControl {
    private volatile boolean transactionDirty;

    public boolean isTransactionDirty() {
        return transactionDirty;
    }

    // Stand-in internal: true records an uncommitted change; the frame's commit/rollback clear it.
    public void setTransactionDirty(boolean dirty) {
        transactionDirty = dirty;
    }
}
