// Stand-in for ADF Faces' RichPanelHeader: only bound and re-rendered by the beans.
package oracle.adf.view.rich.component.rich.layout;

import javax.faces.component.UIPanel;

public class RichPanelHeader extends UIPanel {
}
