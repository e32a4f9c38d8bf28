/*
 * Parses a stream into a DOM Document and finds the elements that are direct children of a parent,
 * matched by node name. element simply takes the first entry from elements, or null when the list
 * is empty.
 */
package com.bratetra.framework.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * XML(DOM)读取工具类
 */
public class XmlUtil {

    /**
     * Each call builds a new factory with default settings, which is not namespace aware, so node
     * names keep any prefix exactly as written, such as "a:item".
     */
    public static Document doc(InputStream is) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
    }

    /**
     * 第一个名为name的子元素，没有时返回null
     */
    public static Element element(Element parent, String name) {
        List<Element> elements = elements(parent, name);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * 名为name的子元素，parent为null时返回空列表
     */
    public static List<Element> elements(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        if (parent == null) {
            return elements;
        }
        // Only direct children are walked, in document order, so deeper descendants are never
        // matched. Text, comment and other non-element nodes are skipped. A null name throws
        // NullPointerException at the first element child.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
