// Stand-in for a sandbox's constraints: named constraint values, written as
// <sandboxConstraints><constraint name="..">..</constraint></sandboxConstraints>.
package oracle.adf.share.sandbox;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SandboxConstraints implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> constraints = new LinkedHashMap<>();

    private SandboxConstraints() {
    }

    public String toXml() {
        Document doc = SandboxMeta.newDocument("sandboxConstraints");
        for (Map.Entry<String, String> e : constraints.entrySet()) {
            XmlArchivedProperties.add(doc.getDocumentElement(), "constraint", e.getKey(), e.getValue());
        }
        return SandboxMeta.toXml(doc);
    }

    public static SandboxConstraints fromXml(String xml) {
        Element root = SandboxMeta.parse(xml).getDocumentElement();
        if (!"sandboxConstraints".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not sandbox constraints: " + root.getTagName());
        }
        SandboxConstraints sc = new SandboxConstraints();
        NodeList list = root.getElementsByTagName("constraint");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            sc.constraints.put(e.getAttribute("name"), e.getTextContent());
        }
        return sc;
    }
}
