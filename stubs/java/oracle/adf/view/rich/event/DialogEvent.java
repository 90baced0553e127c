// Stand-in for ADF Faces' DialogEvent: the button (outcome) a user pressed in an af:dialog.
package oracle.adf.view.rich.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class DialogEvent extends FacesEvent {
    public enum Outcome { ok, yes, no, cancel }

    private final Outcome outcome;

    public DialogEvent(UIComponent source, Outcome outcome) {
        super(source);
        this.outcome = outcome;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    /**
     * This matches no listener, unlike ADF's DialogEvent, which is delivered to DialogListener.
     */
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    public void processListener(FacesListener listener) {
        throw new UnsupportedOperationException();
    }
}
