// Stand-in for ADF Faces' RichPopup (af:popup): a component that records whether it is shown.
package oracle.adf.view.rich.component.rich;

import javax.faces.component.UIPanel;

public class RichPopup extends UIPanel {
    private boolean shown;

    public void show(PopupHints hints) {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    public void cancel() {
        shown = false;
    }

    // Stand-in internal: true after show, until hide or cancel.
    public boolean isShown() {
        return shown;
    }

    public static class PopupHints {
    }
}
