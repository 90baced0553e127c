// Stand-in for ADF Controller's ControllerContext: gives the root view port of the page.
package oracle.adf.controller;

public class ControllerContext {
    private static final ControllerContext INSTANCE = new ControllerContext();
    private final ViewPortContext rootViewPort = new ViewPortContext();

    public static ControllerContext getInstance() {
        return INSTANCE;
    }

    public ViewPortContext getCurrentRootViewPort() {
        return rootViewPort;
    }
}
