/*
 * Exercises the CIM model classes on their own: type codes, values, classes, instances, object
 * paths, qualifiers and exceptions. diskClass builds one sample class with a key, a uint32 array
 * with a default, a reference with its own origin class, a class qualifier and a method with in
 * and out parameters, and most tests start from it. The XML tests write an element with toXml and
 * read it back through XMLTree, which builds the XMLNode tree the model's constructors take, so
 * each round trip checks writer and reader against each other. The last tests check Java
 * serialization, used by the disk stores, and exception ids.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.ralraria.wbemcmd.xml.XMLNode;

public class CIMModelTest {

	/**
	 * Wraps the value in a CIMValue whose type is taken from the value's Java class, as
	 * valuesGiveBareTextAndInferTypes checks.
	 */
	static CIMQualifier qualifier(String name, Object value) {
		CIMQualifier q = new CIMQualifier(name);
		q.setValue(new CIMValue(value));
		return q;
	}

	/**
	 * A null value leaves the property with a type but no value, as DeviceID and Owner have in
	 * diskClass.
	 */
	static CIMProperty property(String name, int type, CIMValue value) {
		CIMProperty p = new CIMProperty();
		p.setName(name);
		p.setType(new CIMDataType(type));
		p.setValue(value);
		return p;
	}

	/** CIM_Disk: key DeviceID, a uint32 array with a default, a reference, a method. */
	static CIMClass diskClass() {
		CIMClass cc = new CIMClass();
		cc.setName("CIM_Disk");
		cc.setSuperClass("CIM_LogicalDevice");
		cc.addQualifier(qualifier("provider", "p.Disk"));
		CIMProperty id = property("DeviceID", CIMDataType.STRING, null);
		id.addQualifier(qualifier("Key", Boolean.TRUE));
		cc.addProperty(id);
		Vector sizes = new Vector();
		sizes.addElement(Integer.valueOf(1));
		sizes.addElement(Integer.valueOf(2));
		// Type code 25 is, per typeCodesMatchTheCallersLiterals, an array type that prints as
		// uint32; its default is the two-element list [1, 2].
		cc.addProperty(property("Sizes", 25, new CIMValue(sizes, new CIMDataType(25))));
		CIMProperty ref = property("Owner", CIMDataType.REFERENCE, null);
		// Set so that the instance copy and localElements can tell this inherited property from
		// the class's own.
		ref.setOriginClass("CIM_LogicalDevice");
		cc.addProperty(ref);
		CIMMethod m = new CIMMethod("Rebuild");
		m.setType(new CIMDataType(CIMDataType.UINT32));
		CIMParameter in = new CIMParameter("Level");
		in.setType(new CIMDataType(CIMDataType.UINT8));
		in.addQualifier(qualifier("IN", Boolean.TRUE));
		m.addParameter(in);
		CIMParameter out = new CIMParameter("Done");
		// Adding ARRAY_OFFSET to a scalar code gives the array form of that type, here a boolean
		// array.
		out.setType(new CIMDataType(CIMDataType.BOOLEAN + CIMDataType.ARRAY_OFFSET));
		out.addQualifier(qualifier("OUT", Boolean.TRUE));
		m.addParameter(out);
		cc.addMethod(m);
		return cc;
	}

	@Test
	public void typeCodesMatchTheCallersLiterals() {
		int[] named = { CIMDataType.UINT8, CIMDataType.UINT16, CIMDataType.UINT32, CIMDataType.SINT32,
			CIMDataType.UINT64, CIMDataType.STRING, CIMDataType.BOOLEAN };
		int[] literal = { 1, 3, 5, 6, 7, 9, 10 };
		// The named constants must equal the bare numbers other callers pass, such as 5 for
		// UINT32.
		assertArrayEquals(literal, named);
		assertTrue(new CIMDataType(25).isArrayType());
		assertFalse(new CIMDataType(9).isArrayType());
		assertFalse(new CIMDataType(42).isArrayType());
		assertTrue(CIMDataType.getPredefinedType(CIMDataType.REFERENCE).isReferenceType());
		assertEquals("uint32", new CIMDataType(25).toString());
		Hashtable h = new Hashtable();
		// CIMDataType equality and hash follow the code, so a fresh instance and the predefined
		// one find the same Hashtable entry.
		h.put(new CIMDataType(6), "x");
		assertEquals("x", h.get(CIMDataType.getPredefinedType(6)));
	}

	@Test
	public void valuesGiveBareTextAndInferTypes() {
		assertEquals("12", new CIMValue(Integer.valueOf(12), new CIMDataType(CIMDataType.UINT32)).toString());
		assertEquals("true", new CIMValue(Boolean.TRUE, new CIMDataType(CIMDataType.BOOLEAN)).toString());
		// The short -1 reads back as 255, so UnsignedInt8 keeps only the unsigned 8-bit value.
		assertEquals(255, Integer.parseInt(new CIMValue(new UnsignedInt8((short) -1)).toString()));
		assertEquals("4294967295", new UnsignedInt32("4294967295").toString());
		assertEquals(CIMDataType.STRING, new CIMValue("name").getType().getType());
		assertEquals(CIMDataType.UINT32, new CIMValue(new UnsignedInt32(5)).getType().getType());
		assertEquals(CIMDataType.DATETIME, new CIMValue(new CIMDateTime()).getType().getType());
		// A new CIMDateTime prints in the 25-character CIM datetime form.
		assertEquals(25, new CIMDateTime().toString().length());
		// Signed integral values are held as Long; int[] becomes a Vector of Integer.
		assertEquals(Long.valueOf(7), new CIMValue(Integer.valueOf(7), new CIMDataType(6)).getValue());
		// An int[] given with an array type becomes a Vector, as the Integer at index 1 shows.
		CIMValue arr = new CIMValue(new int[] { 4, 5 }, new CIMDataType(25));
		assertTrue(arr.isArrayValue());
		assertEquals(Integer.valueOf(5), ((Vector) arr.getValue()).elementAt(1));
		CIMValue none = new CIMValue(null);
		assertNull(none.getValue());
		assertNull(none.getType());
		// Value equality compares text here: the string "3" equals the Long 3 given with another
		// type.
		assertEquals(new CIMValue("3"), new CIMValue(Long.valueOf(3), new CIMDataType(8)));
		assertFalse(new CIMValue("3").equals(new CIMValue("4")));
	}

	@Test
	public void newInstanceCopiesPropertiesAndKeys() {
		CIMClass cc = diskClass();
		CIMInstance ci = cc.newInstance();
		assertEquals("CIM_Disk", ci.getClassName());
		// Three properties; the Rebuild method is not copied as one.
		assertEquals(3, ci.getProperties().size());
		// Lookup ignores case, and a property without its own origin class gets the class name,
		// while Owner keeps the one set on it.
		assertEquals("CIM_Disk", ci.getProperty("deviceid").getOriginClass());
		assertEquals("CIM_LogicalDevice", ci.getProperty("Owner").getOriginClass());
		assertEquals("[1, 2]", ci.getProperty("Sizes").getValue().toString());
		ci.setProperty("DeviceID", new CIMValue("d1"));
		ci.getProperty("Sizes").addQualifier(qualifier("Units", "MB"));
		// Setting a value or adding a qualifier on the instance leaves the class untouched, so
		// newInstance copies each property rather than sharing it.
		assertNull(cc.getProperty("DeviceID").getValue());
		assertNull(cc.getProperty("Sizes").getQualifier("Units"));
		// Only DeviceID carries the Key qualifier, so it is the one key, and the path built from
		// it quotes the string value.
		Vector keys = ci.getKeyValuePairs();
		assertEquals(1, keys.size());
		assertEquals("d1", ((CIMProperty) keys.elementAt(0)).getValue().toString());
		CIMObjectPath path = new CIMObjectPath(ci.getClassName(), keys);
		assertEquals("CIM_Disk.DeviceID=\"d1\"", path.toString());

		// With both flags false the copy keeps only the named property, matched ignoring case, and
		// drops its qualifiers and origin class.
		CIMInstance f = ci.filterProperties(new String[] { "sizes" }, false, false);
		assertEquals(1, f.getProperties().size());
		assertNull(f.getProperty("Sizes").getQualifier("Units"));
		assertNull(f.getProperty("Sizes").getOriginClass());
		// localElements leaves out Owner, whose origin class is the superclass, and keeps the
		// method.
		CIMClass local = cc.localElements();
		assertNull(local.getProperty("Owner"));
		assertNotNull(local.getMethod("rebuild"));
	}

	@Test
	public void qualifierLookupIgnoresCase() {
		CIMClass cc = diskClass();
		assertTrue(cc.getProperty("DeviceID").isKey());
		// Qualifier, method and parameter lookups all ignore case.
		assertNotNull(cc.getProperty("DeviceID").getQualifier("KEY"));
		assertFalse(cc.getProperty("Sizes").isKey());
		assertEquals("p.Disk", cc.getQualifier("PROVIDER").getValue().toString());
		Vector params = cc.getMethod("REBUILD").getParameters();
		assertNotNull(((CIMParameter) params.elementAt(1)).getQualifier("out"));
		assertNull(((CIMParameter) params.elementAt(0)).getQualifier("out"));
		CIMProperty notKey = property("X", 9, null);
		// A Key qualifier whose value is false does not make a key.
		notKey.addQualifier(qualifier(CIMQualifier.CIM_QUAL_KEY, Boolean.FALSE));
		assertFalse(notKey.isKey());
		// Methods compare by name ignoring case, even against one with a type and parameters.
		assertTrue(new CIMMethod("rebuild").equals(cc.getMethod("Rebuild")));
	}

	/** A class as EnumerateClasses writes it, read back as XMLEnumerateClasses reads it. */
	@Test
	public void classXmlReadsBack() throws Exception {
		// These flags write the full class with qualifiers; every part, including the array
		// default, the reference type, the method type and the out-parameter qualifier, must read
		// back.
		CIMClass back = new CIMClass(XMLTree.parse(diskClass().toXml(false, true, true, null)));
		assertEquals("CIM_Disk", back.getName());
		assertEquals("CIM_LogicalDevice", back.getSuperClass());
		assertTrue(back.getProperty("DeviceID").isKey());
		CIMProperty sizes = back.getProperty("Sizes");
		assertEquals(25, sizes.getType().getType());
		assertEquals("[1, 2]", sizes.getValue().toString());
		assertTrue(back.getProperty("Owner").getType().isReferenceType());
		assertEquals("CIM_LogicalDevice", back.getProperty("Owner").getOriginClass());
		CIMMethod m = back.getMethod("Rebuild");
		assertEquals(CIMDataType.UINT32, m.getType().getType());
		CIMParameter out = (CIMParameter) m.getParameters().elementAt(1);
		assertEquals(CIMDataType.BOOLEAN + CIMDataType.ARRAY_OFFSET, out.getType().getType());
		assertNotNull(out.getQualifier("OUT"));

		// Local only, no qualifiers and a property list naming DeviceID: the inherited Owner, the
		// unnamed Sizes and every QUALIFIER element are left out.
		String local = diskClass().toXml(true, false, false, new String[] { "DeviceID" });
		assertFalse(local.contains("Owner") || local.contains("Sizes") || local.contains("QUALIFIER"));
	}

	/** An instance as EnumerateInstances writes it, read back as XMLEnumerateInstances reads it. */
	@Test
	public void instanceXmlReadsBack() throws Exception {
		CIMInstance ci = diskClass().newInstance();
		// The ampersand must be escaped in the XML and unescaped on reading.
		ci.setProperty("DeviceID", new CIMValue("a&b"));
		CIMObjectPath owner = new CIMObjectPath("CIM_System", "root/cimv2");
		owner.addKey("Name", new CIMValue("s1"));
		ci.setProperty("Owner", new CIMValue(owner, new CIMDataType(CIMDataType.REFERENCE)));
		CIMInstance back = new CIMInstance(XMLTree.parse(ci.toXml(null, true, true, false, null)));
		assertEquals("CIM_Disk", back.getClassName());
		assertEquals("a&b", back.getProperty("DeviceID").getValue().getValue());
		// Array elements written from the uint32 default read back as UnsignedInt32, not Integer.
		assertEquals(UnsignedInt32.class, ((Vector) back.getProperty("Sizes").getValue().getValue()).elementAt(0).getClass());
		CIMObjectPath ref = (CIMObjectPath) back.getProperty("Owner").getValue().getValue();
		// The reference keeps its class, key and namespace through the round trip.
		assertEquals(owner, ref);
		assertEquals("root/cimv2", ref.getNameSpace());
		assertEquals("[DeviceID]", names(back.getKeyValuePairs()));
		assertEquals(ci.toString(), back.toString());
		// With this property list, Sizes is not written at all.
		assertNull(new CIMInstance(XMLTree.parse(ci.toXml(null, false, true, false, new String[] { "Owner" }))).getProperty("Sizes"));
	}

	/**
	 * Joins the property names in order into Vector text such as [DeviceID].
	 */
	static String names(Vector props) {
		Vector v = new Vector();
		for (int i = 0; i < props.size(); i++) {
			v.addElement(((CIMProperty) props.elementAt(i)).getName());
		}
		return v.toString();
	}

	/** Values as XMLMethodCall writes a return value or PARAMVALUE, read back as it reads them. */
	@Test
	public void valueXmlReadsBack() throws Exception {
		CIMValue v = new CIMValue(new UnsignedInt32(9), new CIMDataType(CIMDataType.UINT32));
		assertEquals("<VALUE>9</VALUE>", v.toXml());
		// Read back without type information, the scalar is the string "9".
		assertEquals("9", new CIMValue(XMLTree.parse(v.toXml())).getValue());
		Vector names = new Vector();
		names.addElement("x<1");
		names.addElement("y");
		CIMValue arr = new CIMValue(names, new CIMDataType(CIMDataType.STRING_ARRAY));
		// An array writes its VALUE elements side by side with no wrapper; the caller adds
		// VALUE.ARRAY, and the reader starts from that child of PARAMVALUE.
		assertEquals("<VALUE>x&lt;1</VALUE><VALUE>y</VALUE>", arr.toXml());
		XMLNode pv = XMLTree.parse("<PARAMVALUE NAME=\"n\"><VALUE.ARRAY>" + arr.toXml() + "</VALUE.ARRAY></PARAMVALUE>");
		CIMValue back = new CIMValue(pv.getChild());
		assertTrue(back.isArrayValue());
		assertEquals(names, back.getValue());
		CIMObjectPath cls = new CIMObjectPath("CIM_Disk");
		CIMValue ref = new CIMValue(cls);
		assertEquals("<VALUE.REFERENCE><CLASSNAME NAME=\"CIM_Disk\"/></VALUE.REFERENCE>", ref.toXml());
		assertEquals("CIM_Disk", ((CIMObjectPath) new CIMValue(XMLTree.parse(ref.toXml())).getValue()).getObjectName());
		// A null value writes nothing.
		assertEquals("", new CIMValue(null).toXml());
		CIMInstance embedded = new CIMInstance("CIM_Event");
		// With type code 42 the instance is written as its own XML, and reading gives that XML
		// back as text rather than as an instance.
		String xml = new CIMValue(embedded, new CIMDataType(42)).toXml();
		assertEquals(embedded.toXml(), new CIMValue(XMLTree.parse(xml)).getValue());
	}

	/** The disk stores write instances and qualifier types with ObjectOutputStream. */
	@Test
	public void storedObjectsSerialize() throws Exception {
		CIMInstance ci = diskClass().newInstance();
		ci.setProperty("Owner", new CIMValue(new CIMObjectPath("CIM_System", "root")));
		CIMQualifierType qt = new CIMQualifierType("Key");
		qt.setType(new CIMDataType(CIMDataType.BOOLEAN));
		qt.setDefaultValue(new CIMValue(Boolean.FALSE));
		qt.addScope("property");
		// All four objects go in one array so a single stream write and read covers them.
		Object[] objects = { ci, diskClass(), qt, new CIMValue(new CIMDateTime()) };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(objects);
		Object[] back = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(ci.toString(), back[0].toString());
		assertEquals(diskClass().toXml(false, true, true, null), ((CIMClass) back[1]).toXml(false, true, true, null));
		assertEquals(qt.toXml(), ((CIMQualifierType) back[2]).toXml());
		// The qualifier type writes its scope before its default value.
		assertTrue(qt.toXml().contains("<SCOPE PROPERTY=\"true\"/><VALUE>false</VALUE>"));
	}

	@Test
	public void exceptionsCarryTheirId() {
		CIMException e = new CIMException("CIM_ERR_NOT_FOUND", "Class was null");
		assertEquals("CIM_ERR_NOT_FOUND", e.getID());
		assertEquals("Class was null", e.getDescription());
		assertTrue(e.getMessage().contains("Class was null"));
		// With a single text argument the text is the message, while a known error name given
		// alone becomes the id.
		CIMException text = new CIMException("NameSpace x not in manager");
		assertEquals("NameSpace x not in manager", text.getMessage());
		assertEquals(CIMException.CIM_ERR_INVALID_PARAMETER, new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER).getID());
		// The three-argument form joins its last two parts with a colon in the message.
		assertTrue(new CIMException("XMLERROR", "Where", "Need <INSTANCE>").getMessage().contains("Where: Need <INSTANCE>"));
		// The instance exception subclass keeps the id the same way.
		CIMException i = new CIMInstanceException("CIM_ERR_MISSING_KEY");
		assertEquals("CIM_ERR_MISSING_KEY", i.getID());
	}
}
