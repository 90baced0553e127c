// Stand-in for ADF Faces' RichOutputText: an output holding a value (JSF UIOutput).
package oracle.adf.view.rich.component.rich.output;

import javax.faces.component.UIOutput;

public class RichOutputText extends UIOutput {
}
