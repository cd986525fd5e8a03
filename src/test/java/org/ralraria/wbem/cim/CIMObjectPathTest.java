/*
 * Checks CIMObjectPath's text parser, its XML forms and its equality. The text tests feed path
 * strings to parse and to the class's own main, whose output goes to standard error. The XML tests
 * write a path, or take a hand-written request element, and read it back through XMLTree, the
 * instance-name reader in XMLClass, or the CIMObjectPath constructor that takes an XMLNode.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;

public class CIMObjectPathTest {

	/** Job: the test main parses each argument and prints the path, or the parse error. */
	@Test
	public void mainPrintsPathAndNameSpaceOrTheError() {
		// Standard error is swapped for a buffer and always restored in finally, even if main
		// throws.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			CIMObjectPath.main(new String[] { "http://myhost/root/cimv2:CIM_Disk.DeviceID=\"1\",Name=\"x\"",
				"CIM_Disk.\"7\"", "root:CIM_Disk" });
		} finally {
			System.setErr(err);
		}
		String s = out.toString();
		// A URL form splits into the class path and a namespace that keeps the host behind leading
		// slashes.
		assertTrue(s, s.contains("PATH=CIM_Disk.DeviceID=\"1\",Name=\"x\"\n"));
		assertTrue(s, s.contains("NAMESPACE=//myhost/root/cimv2\n"));
		// A bare quoted key value is given the name test it.
		assertTrue(s, s.contains("PATH=CIM_Disk.test it=\"7\"\n"));
		// The third argument has no '.', so its parse error is printed instead of a path.
		assertTrue(s, s.contains("XML parse failed:") && s.contains("did not have a '.'"));
	}

	@Test
	public void parseKeepsEscapedQuotesAndRejectsBadPaths() throws Exception {
		CIMObjectPath p = new CIMObjectPath();
		// An escaped quote and a comma inside the quotes stay part of the value, and toString
		// escapes the quote again.
		p.parse("CIM_Disk.DeviceID=\"a\\\"b,c\"");
		assertEquals("a\"b,c", ((CIMProperty) p.getKeys().elementAt(0)).getValue().toString());
		assertEquals("CIM_Disk.DeviceID=\"a\\\"b,c\"", p.toString());
		// A key with no value, a scheme other than http, and http with no host must each throw.
		String[] bad = { "CIM_Disk.DeviceID=\"1\",Name", "ftp://h/root:C.k=\"1\"", "http:C.k=\"1\"" };
		for (int i = 0; i < bad.length; i++) {
			try {
				p.parse(bad[i]);
				fail(bad[i]);
			} catch (CIMException e) {
				assertNotNull(e.getID());
			}
		}
	}

	/** Instance names as EnumerateInstances writes them, read back as the transport reads them. */
	@Test
	public void instanceNameXmlReadsBack() throws Exception {
		CIMObjectPath ref = new CIMObjectPath("CIM_Disk");
		ref.addKey("DeviceID", new CIMValue("d<1>"));
		ref.addKey("Index", new CIMValue(Integer.valueOf(3), new CIMDataType(CIMDataType.SINT32)));
		ref.addKey("Ok", new CIMValue(Boolean.TRUE));
		String xml = ref.toXml();
		// A sint32 key is written as a numeric KEYVALUE.
		assertTrue(xml, xml.contains("<KEYVALUE VALUETYPE=\"numeric\">3</KEYVALUE>"));
		CIMObjectPath back = new CIMObjectPath();
		XMLClass.getInstanceName(XMLTree.parse(xml), back);
		assertEquals("CIM_Disk", back.getObjectName());
		assertEquals(ref, back);
		assertEquals(ref.toString(), back.toString());
		// A path with no keys cannot be written as an instance name.
		try {
			new CIMObjectPath("CIM_Disk").toXml();
			fail();
		} catch (java.net.MalformedURLException e) {
		}
	}

	/** The path elements of a request (class and instance paths, local or with a host). */
	@Test
	public void pathElementsReadBack() throws Exception {
		String ns = "<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/></LOCALNAMESPACEPATH>";
		CIMObjectPath p = new CIMObjectPath(XMLTree.parse("<LOCALCLASSPATH>" + ns + "<CLASSNAME NAME=\"CIM_Disk\"/></LOCALCLASSPATH>"));
		assertEquals("CIM_Disk", p.getObjectName());
		assertEquals("root/cimv2", p.getNameSpace());
		assertNull(p.getHost());

		p = new CIMObjectPath(XMLTree.parse("<CLASSPATH><NAMESPACEPATH><HOST>h1</HOST>" + ns + "</NAMESPACEPATH><CLASSNAME NAME=\"CIM_Fan\"/></CLASSPATH>"));
		assertEquals("CIM_Fan", p.getObjectName());
		assertEquals("root/cimv2", p.getNameSpace());
		assertEquals("h1", p.getHost());

		CIMObjectPath ref = new CIMObjectPath("CIM_Disk", "root/cimv2");
		ref.addKey("DeviceID", new CIMValue("1"));
		String xml = "<LOCALINSTANCEPATH>" + ref.getFullNameSpace().toXml(true) + ref.toXml() + "</LOCALINSTANCEPATH>";
		assertEquals(ref, new CIMObjectPath(XMLTree.parse(xml)));
		p = new CIMObjectPath(XMLTree.parse("<INSTANCEPATH><NAMESPACEPATH><HOST>h3</HOST>" + ns + "</NAMESPACEPATH>" + ref.toXml() + "</INSTANCEPATH>"));
		assertEquals(ref, p);
		assertEquals("h3", p.getHost());

		// The host is written without its scheme but keeps the port.
		ref.getFullNameSpace().setHost("http://h2:5988");
		XMLNode host = XMLTree.parse(ref.getFullNameSpace().toXml(false)).getChild();
		assertEquals("h2:5988", host.getText());
		try {
			// A bare CLASSNAME is not one of the accepted path elements and throws an Error rather
			// than a CIMException.
			new CIMObjectPath(XMLTree.parse("<CLASSNAME NAME=\"x\"/>"));
			fail();
		} catch (InstantiationError e) {
		}
	}

	@Test
	public void keysCompareByValueText() {
		Vector keys = new Vector();
		CIMProperty k = new CIMProperty("Index", new CIMValue("3"));
		keys.addElement(k);
		CIMObjectPath a = new CIMObjectPath("CIM_Disk", keys);
		CIMObjectPath b = new CIMObjectPath("cim_disk");
		b.addKey("Index", new CIMValue(Long.valueOf(3), new CIMDataType(CIMDataType.SINT64)));
		// Class names match ignoring case and keys match by value text, so the string "3" equals
		// the sint64 3; a differing namespace breaks equality.
		assertEquals(a, b);
		b.setNameSpace("root");
		assertFalse(a.equals(b));
	}
}
