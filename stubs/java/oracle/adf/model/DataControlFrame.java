// Stand-in for ADF Model's DataControlFrame: the data controls sharing one transaction.
package oracle.adf.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.adf.model.binding.DCDataControl;

public class DataControlFrame {
    private final Collection<DCDataControl> dataControls = Collections.synchronizedList(new ArrayList<DCDataControl>());

    /** The live collection: a data control added to it joins the frame. */
    public Collection<DCDataControl> datacontrols() {
        return dataControls;
    }

    public void commit() {
        for (DCDataControl dc : new ArrayList<DCDataControl>(dataControls))
            dc.setTransactionDirty(false);
    }

    public void rollback() {
        for (DCDataControl dc : new ArrayList<DCDataControl>(dataControls))
            dc.setTransactionDirty(false);
    }
}
