// Stand-in for ADF Controller's ViewPortContext: the page's view port, whose data is dirty when a
// data control of the current data control frame has uncommitted changes.
package oracle.adf.controller;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCDataControl;

public class ViewPortContext {
    public boolean isDataDirty() {
        BindingContext bc = BindingContext.getCurrent();
        for (DCDataControl dc : bc.findDataControlFrame(bc.getCurrentDataControlFrame()).datacontrols())
            if (dc.isTransactionDirty())
                return true;
        return false;
    }
}
