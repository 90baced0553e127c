// Stand-in for ADF Faces' RichPanelGroupLayout: only bound and re-rendered by the beans.
package oracle.adf.view.rich.component.rich.layout;

import javax.faces.component.UIPanel;

public class RichPanelGroupLayout extends UIPanel {
}
