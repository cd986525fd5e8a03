/*
 * Builds an XMLNode tree from SAX callbacks. startElement creates a node and links it under the
 * element on top of stack; characters adds text to the buffer at the same depth in texts;
 * endElement pops both and assigns any text gathered. parse clears this state, runs a fresh xerces
 * parser over the stream, and returns the first element opened.
 */
package org.ralraria.wbemcmd.xml;

import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses one XML message from a stream into a tree of XMLNode (SAX, xerces). Each parse() reads a
 * new message from the same stream and returns its root element.
 */
public class XMLParse extends DefaultHandler {
    private InputStream in;
    private XMLNode root;
    /**
     * stack holds the open elements, and texts holds one text buffer per open element, so the two
     * always have the same size.
     */
    private Vector stack = new Vector();
    private Vector texts = new Vector();

    public XMLParse(InputStream in) {
        this.in = in;
    }

    /**
     * A parse failure is thrown as an unchecked IllegalStateException.
     */
    public XMLNode parse() {
        // The state is reset because one XMLParse object may parse several messages from the same
        // stream.
        root = null;
        stack.removeAllElements();
        texts.removeAllElements();
        // A new parser is made for each call, with this object as both content handler and error
        // handler.
        SAXParser parser = new SAXParser();
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        try {
            parser.parse(new InputSource(in));
        } catch (Exception e) {
            // Every failure becomes an unchecked exception, including errors rethrown by error(),
            // so callers never get a partial tree.
            throw new IllegalStateException("XML parse failed: " + e);
        }
        return root;
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        XMLNode n = new XMLNode(qName, attrs);
        // The first element opened becomes the root; every later element is linked under its open
        // parent.
        if (stack.isEmpty()) {
            root = n;
        } else {
            ((XMLNode) stack.lastElement()).setChild(n);
        }
        stack.addElement(n);
        texts.addElement(new StringBuffer());
    }

    public void characters(char[] ch, int start, int length) {
        // Text outside any element is dropped.
        if (!texts.isEmpty()) {
            ((StringBuffer) texts.lastElement()).append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        // The node and its buffer are popped together, which keeps the two stacks in step.
        XMLNode n = (XMLNode) stack.remove(stack.size() - 1);
        StringBuffer text = (StringBuffer) texts.remove(texts.size() - 1);
        // Elements without text get no text assigned. Whitespace between child elements still
        // counts as text of the parent.
        if (text.length() > 0) {
            n.assignText(text.toString());
        }
    }

    /**
     * Recoverable parse errors are rethrown, so the parse stops instead of continuing past invalid
     * input.
     */
    public void error(SAXParseException e) throws SAXParseException {
        throw e;
    }
}
