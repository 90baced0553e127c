// Stand-in for ADF Faces' RichInputFile: an input holding a submitted and a local value (JSF UIInput).
package oracle.adf.view.rich.component.rich.input;

import javax.faces.component.UIInput;

public class RichInputFile extends UIInput {
}
