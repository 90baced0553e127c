// Stand-in for the XML form of a sandbox archive's properties:
// <sandboxArchive name=".."><repositories><repository>..</repository></repositories>
// <string name="..">..</string><stringArray name=".."><item>..</item></stringArray></sandboxArchive>
package oracle.adf.share.sandbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlArchivedProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    final String name;
    final List<String> repositories;
    final Map<String, String> strings = new LinkedHashMap<>();
    final Map<String, String[]> arrays = new LinkedHashMap<>();

    XmlArchivedProperties(String name, List<String> repositories) {
        this.name = name;
        this.repositories = repositories == null ? null : new ArrayList<>(repositories);
    }

    public static String toXml(SandboxArchive archive) {
        XmlArchivedProperties xap = archive.properties;
        Document doc = SandboxMeta.newDocument("sandboxArchive");
        Element root = doc.getDocumentElement();
        if (xap.name != null) {
            root.setAttribute("name", xap.name);
        }
        if (xap.repositories != null) {
            Element repositories = add(root, "repositories", null, null);
            for (String repository : xap.repositories) {
                add(repositories, "repository", null, repository);
            }
        }
        for (Map.Entry<String, String> e : xap.strings.entrySet()) {
            add(root, "string", e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String[]> e : xap.arrays.entrySet()) {
            Element array = add(root, "stringArray", e.getKey(), null);
            for (String item : e.getValue()) {
                add(array, "item", null, item == null ? "" : item);
            }
        }
        return SandboxMeta.toXml(doc);
    }

    public static XmlArchivedProperties fromXml(String xml) {
        Element root = SandboxMeta.parse(xml).getDocumentElement();
        if (!"sandboxArchive".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a sandbox archive: " + root.getTagName());
        }
        NodeList list = root.getElementsByTagName("repositories");
        List<String> repositories = list.getLength() == 0 ? null : texts((Element)list.item(0), "repository");
        XmlArchivedProperties xap =
            new XmlArchivedProperties(root.hasAttribute("name") ? root.getAttribute("name") : null, repositories);
        list = root.getElementsByTagName("string");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            xap.strings.put(e.getAttribute("name"), e.getTextContent());
        }
        list = root.getElementsByTagName("stringArray");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            xap.arrays.put(e.getAttribute("name"), texts(e, "item").toArray(new String[0]));
        }
        return xap;
    }

    static Element add(Element parent, String tag, String name, String text) {
        Element e = parent.getOwnerDocument().createElement(tag);
        if (name != null) {
            e.setAttribute("name", name);
        }
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    static List<String> texts(Element parent, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            texts.add(list.item(i).getTextContent());
        }
        return texts;
    }
}
