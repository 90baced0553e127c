// Stand-in for ADF Faces' RichRegion (af:region): only bound by the beans.
package oracle.adf.view.rich.component.rich.fragment;

import javax.faces.component.UIPanel;

public class RichRegion extends UIPanel {
}
