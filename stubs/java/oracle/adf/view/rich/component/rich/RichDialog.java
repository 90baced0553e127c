// Stand-in for ADF Faces' RichDialog: only bound and re-rendered by the beans.
package oracle.adf.view.rich.component.rich;

import javax.faces.component.UIPanel;

public class RichDialog extends UIPanel {
}
