package com.obtanor.juhan.sheet;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.StringReader;
import java.util.List;

/**
 * Reads and writes the XML of a sheet form. Both the template and the data have the shape
 * root / box / field: the template's boxes and fields carry the layout attributes (a field's text
 * is its default value), the data's only a box id and each field's value. A box is found by its
 * name and, where an id is given, by its "id" attribute.
 */
public class XmlHelper {
    /** The current XML text, written again after every change. */
    public String xml;
    private Document document;

    public XmlHelper(String xml) {
        this.xml = xml;
        this.document = parse(xml);
    }

    private static Document parse(String xml) {
        try {
            return new SAXReader().read(new StringReader(xml));
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The attribute's value, "" when the element does not have it.
     */
    public String getAttribute(Element element, String name) {
        String value = element.attributeValue(name);
        return value == null ? "" : value;
    }

    /**
     * Sets the attribute on every box of the given name.
     */
    public void setAttribute(String boxName, String name, String value) {
        for (Element box : document.getRootElement().elements(boxName)) {
            box.addAttribute(name, value);
        }
        xml = formatXml();
    }

    /**
     * The text of field name in box parentName (with that id, when boxId is not empty); "" when
     * there is no such field.
     */
    public String getNodeText(String name, String parentName, String boxId) {
        Element field = findField(document, name, parentName, boxId);
        return field == null ? "" : field.getText();
    }

    /**
     * Writes the text of field name in box parentName (with that id, when boxId is not empty).
     */
    public void setNodeText(String text, String name, String parentName, String boxId) {
        Element field = findField(document, name, parentName, boxId);
        if (field != null) {
            field.setText(text == null ? "" : text);
            xml = formatXml();
        }
    }

    private static Element findField(Document document, String name, String parentName, String boxId) {
        for (Element box : document.getRootElement().elements(parentName)) {
            if (boxId == null || boxId.length() == 0 || boxId.equals(box.attributeValue("id"))) {
                Element field = box.element(name);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * The data XML of a new sheet made from this template: every box with its id, every field
     * with the template's default text.
     */
    public String toXml() {
        Element templateRoot = document.getRootElement();
        Document data = DocumentHelper.createDocument();
        Element root = data.addElement(templateRoot.getName());
        for (Element box : templateRoot.elements()) {
            root.add(newBox(box));
        }
        return data.asXML();
    }

    /**
     * The stored data XML with what this template has and the data lacks: missing boxes and
     * missing fields are added with the template's default text. Stored values stay as they are.
     */
    public String mergeWithDefaults(String dataXml) {
        Document data = parse(dataXml);
        Element root = data.getRootElement();
        for (Element templateBox : document.getRootElement().elements()) {
            List<Element> boxes = root.elements(templateBox.getName());
            if (boxes.isEmpty()) {
                root.add(newBox(templateBox));
                continue;
            }
            for (Element box : boxes) {
                for (Element templateField : templateBox.elements()) {
                    if (box.element(templateField.getName()) == null) {
                        box.addElement(templateField.getName()).setText(templateField.getText());
                    }
                }
            }
        }
        return data.asXML();
    }

    /**
     * Adds a box made from the template's box (its fields with the default text) after the others,
     * its id one above the highest id of the boxes of its name.
     */
    public void addBox(Element templateBox) {
        int id = 0;
        for (Element box : document.getRootElement().elements(templateBox.getName())) {
            try {
                id = Math.max(id, Integer.parseInt(box.attributeValue("id")));
            } catch (NumberFormatException e) {
                // a box without a numeric id
            }
        }
        Element box = newBox(templateBox);
        box.addAttribute("id", String.valueOf(id + 1));
        document.getRootElement().add(box);
        xml = formatXml();
    }

    /** Removes the box of this name and id. */
    public void removeBox(String boxName, String boxId) {
        for (Element box : document.getRootElement().elements(boxName)) {
            if (boxId.equals(box.attributeValue("id"))) {
                document.getRootElement().remove(box);
                break;
            }
        }
        xml = formatXml();
    }

    public int countBoxes(String boxName) {
        return document.getRootElement().elements(boxName).size();
    }

    private static Element newBox(Element templateBox) {
        Element box = DocumentHelper.createElement(templateBox.getName());
        String id = templateBox.attributeValue("id");
        if (id != null) {
            box.addAttribute("id", id);
        }
        for (Element templateField : templateBox.elements()) {
            box.addElement(templateField.getName()).setText(templateField.getText());
        }
        return box;
    }

    /**
     * The document as XML text.
     */
    public String formatXml() {
        return document.asXML();
    }
}
