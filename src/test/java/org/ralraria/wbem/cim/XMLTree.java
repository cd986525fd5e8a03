/*
 * Builds the tree with SAX callbacks: each element start attaches a new node under the node on top
 * of the stack, and each end pops it and gives it the text gathered for it.
 */
package org.ralraria.wbem.cim;

import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Test helper: builds the XMLNode tree of a CIM-XML text as the transport's parser does
 * (one XMLNode per element, setChild, assignText).
 */
class XMLTree extends DefaultHandler {

	/**
	 * Nodes whose end tag has not been read yet; the top is the parent of the next element.
	 */
	Stack open = new Stack();
	XMLNode root;
	StringBuffer text = new StringBuffer();

	static XMLNode parse(String xml) throws Exception {
		XMLTree t = new XMLTree();
		SAXParserFactory.newDefaultInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), t);
		return t.root;
	}

	public void startElement(String uri, String local, String qName, Attributes attrs) {
		XMLNode n = new XMLNode(qName, attrs);
		if (open.isEmpty()) {
			root = n;
		} else {
			((XMLNode) open.peek()).setChild(n);
		}
		open.push(n);
		// Text is cleared at every start and end, so a node gets only the text read after its last
		// child closed.
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String local, String qName) {
		XMLNode n = (XMLNode) open.pop();
		// Elements with no text get none assigned.
		if (text.length() > 0) {
			n.assignText(text.toString());
		}
		text.setLength(0);
	}
}
