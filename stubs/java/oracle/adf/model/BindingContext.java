// Stand-in for ADF Model's BindingContext: the named data control frames of the application.
package oracle.adf.model;

import java.util.HashMap;
import java.util.Map;

public class BindingContext {
    private static final BindingContext INSTANCE = new BindingContext();
    private static final String ROOT_FRAME = "root";
    private final Map<String, DataControlFrame> frames = new HashMap<String, DataControlFrame>();

    public static BindingContext getCurrent() {
        return INSTANCE;
    }

    public String getCurrentDataControlFrame() {
        return ROOT_FRAME;
    }

    /** The frame of that name, made empty on first use. */
    public synchronized DataControlFrame findDataControlFrame(String name) {
        DataControlFrame frame = frames.get(name);
        if (frame == null) {
            frame = new DataControlFrame();
            frames.put(name, frame);
        }
        return frame;
    }
}
