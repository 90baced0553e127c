// Stand-in for ADF Faces' RichInputText: an input holding a submitted and a local value (JSF UIInput).
package oracle.adf.view.rich.component.rich.input;

import javax.faces.component.UIInput;

public class RichInputText extends UIInput {
}
