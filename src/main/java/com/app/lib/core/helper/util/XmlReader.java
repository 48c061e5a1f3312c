/*
 * Parses XML text into a DOM document with default parser settings, and reads the text of tagged
 * descendants. Both methods return a fallback (null or "") instead of throwing.
 */
package com.app.lib.core.helper.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlReader {

    /**
     * Text that is not well-formed XML, the empty text included, gives null.
     */
    public Document parse(String xml) {
        try {
            // A new factory and builder are made on every call, so an instance can be shared
            // without shared parser state.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of the element's first descendant with that tag, "" when there is none.
     */
    public String getValue(Element element, String tag) {
        // Searches all descendants, not only direct children, in document order.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        // getTextContent joins the text of every node under the match.
        return nodes.item(0).getTextContent();
    }
}
