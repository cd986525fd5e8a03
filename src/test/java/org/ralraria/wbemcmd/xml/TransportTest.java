/*
 * Speaks CIM-XML to the shared in-process server through CimXmlClient, builds request fragments
 * with small string helpers, and checks each reply by matching substrings rather than parsing it.
 * Every test opens its own connection and uses its own class names, because the server and its
 * repository are shared by all tests in the JVM and the tests can run in any order. The tests
 * cover the intrinsic operation groups one at a time and an extrinsic method answered by a test
 * provider. They then check the OPTIONS headers, keep-alive with a stray CRLF after a body, CIM
 * error codes, and a malformed body that makes the server close the connection.
 */
package org.ralraria.wbemcmd.xml;

import static org.ralraria.wbemcmd.xml.CimXmlClient.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CIM-XML over HTTP against an in-process server: each operation group the OPTIONS reply
 * advertises, then the HTTP rules (OPTIONS, keep-alive, errors).
 */
public class TransportTest {
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        // ServerRunner.start is synchronized and starts the server only once, so every test class
        // in the JVM gets the same port.
        port = ServerRunner.start();
    }

    static CimXmlClient client() throws IOException {
        return new CimXmlClient(new Socket("127.0.0.1", port));
    }

    /**
     * These helpers concatenate text without escaping, so names and values must already be safe to
     * use in XML.
     */
    static String cls(String name) {
        return "<CLASSNAME NAME=\"" + name + "\"/>";
    }

    /**
     * The key binding is always named Name, which matches the key property that diskClass
     * declares.
     */
    static String key(String cls, String value) {
        return "<INSTANCENAME CLASSNAME=\"" + cls + "\"><KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\">"
            + value + "</KEYVALUE></KEYBINDING></INSTANCENAME>";
    }

    static String value(String name, String type, String v) {
        return "<PROPERTY NAME=\"" + name + "\" TYPE=\"" + type + "\"><VALUE>" + v + "</VALUE></PROPERTY>";
    }

    /**
     * A boolean Key qualifier that marks the enclosing property as a key.
     */
    static final String KEY = "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>";

    /** A keyed class: Name (key) and Size, plus extra. */
    static String diskClass(String name, String extra) {
        // diskClass("T_Disk", "") gives a class with the key Name and a uint32 Size; extra is
        // placed inside CLASS, which is how ModifyClass adds Label.
        return "<CLASS NAME=\"" + name + "\"><PROPERTY NAME=\"Name\" TYPE=\"string\">" + KEY + "</PROPERTY>"
            + "<PROPERTY NAME=\"Size\" TYPE=\"uint32\"/>" + extra + "</CLASS>";
    }

    /**
     * The size is written as decimal text, so instance("T_Vol", "v1", 10) gives <VALUE>10</VALUE>
     * for Size.
     */
    static String instance(String cls, String name, int size) {
        return "<INSTANCE CLASSNAME=\"" + cls + "\">" + value("Name", "string", name)
            + value("Size", "uint32", "" + size) + "</INSTANCE>";
    }

    /**
     * A success reply contains IRETURNVALUE and no ERROR element.
     */
    static void ok(String body) {
        assertTrue(body, body.contains("<IRETURNVALUE>"));
        assertFalse(body, body.contains("<ERROR"));
    }

    @Test
    public void schemaManipulationAndClassReads() throws Exception {
        try (CimXmlClient c = client()) {
            ok(c.call("CreateClass", param("NewClass", diskClass("T_Disk", ""))));
            String got = c.call("GetClass", param("ClassName", cls("T_Disk")));
            ok(got);
            assertTrue(got, got.contains("<CLASS NAME=\"T_Disk\"") && got.contains("Size"));
            assertTrue(c.call("EnumerateClassNames", "").contains("<CLASSNAME NAME=\"T_Disk\"/>"));
            assertTrue(c.call("EnumerateClasses", param("ClassName", cls("T_Disk"))).contains("<CLASS NAME=\"T_Disk\""));

            // ModifyClass sends the complete class again, this time with a Label property, and the
            // next GetClass must show Label.
            ok(c.call("ModifyClass", param("ModifiedClass",
                diskClass("T_Disk", "<PROPERTY NAME=\"Label\" TYPE=\"string\"/>"))));
            assertTrue(c.call("GetClass", param("ClassName", cls("T_Disk"))).contains("Label"));

            ok(c.call("CreateClass", param("NewClass", diskClass("T_Gone", ""))));
            ok(c.call("DeleteClass", param("ClassName", cls("T_Gone"))));
            // Reading a deleted class gives an ERROR element with code 6, yet the HTTP status
            // stays 200, because CIM errors are carried in the body.
            assertTrue(c.call("GetClass", param("ClassName", cls("T_Gone"))).contains("<ERROR CODE=\"6\""));
            assertEquals(200, c.status);
        }
    }

    @Test
    public void instanceManipulationAndProperties() throws Exception {
        try (CimXmlClient c = client()) {
            ok(c.call("CreateClass", param("NewClass", diskClass("T_Vol", ""))));
            String made = c.call("CreateInstance", param("NewInstance", instance("T_Vol", "v1", 10)));
            // CreateInstance returns the name of the new instance, built from its key value v1.
            assertTrue(made, made.contains("<INSTANCENAME CLASSNAME=\"T_Vol\"") && made.contains(">v1</KEYVALUE>"));
            ok(c.call("CreateInstance", param("NewInstance", instance("T_Vol", "v2", 11))));

            String got = c.call("GetInstance", param("InstanceName", key("T_Vol", "v1")));
            assertTrue(got, got.contains("<INSTANCE CLASSNAME=\"T_Vol\"") && got.contains("<VALUE>10</VALUE>"));
            String names = c.call("EnumerateInstanceNames", param("ClassName", cls("T_Vol")));
            assertTrue(names, names.contains(">v1</KEYVALUE>") && names.contains(">v2</KEYVALUE>"));
            assertTrue(c.call("EnumerateInstances", param("ClassName", cls("T_Vol"))).contains("<VALUE>11</VALUE>"));

            // ModifyInstance takes a VALUE.NAMEDINSTANCE: the instance path first, then the full
            // instance, here with Size changed to 20.
            ok(c.call("ModifyInstance", param("ModifiedInstance", "<VALUE.NAMEDINSTANCE>" + key("T_Vol", "v1")
                + instance("T_Vol", "v1", 20) + "</VALUE.NAMEDINSTANCE>")));
            // The property name is passed as a VALUE element, not as a CLASSNAME.
            String size = c.call("GetProperty", param("InstanceName", key("T_Vol", "v1"))
                + param("PropertyName", "<VALUE>Size</VALUE>"));
            assertTrue(size, size.contains("<VALUE>20</VALUE>"));
            ok(c.call("SetProperty", param("InstanceName", key("T_Vol", "v1"))
                + param("PropertyName", "<VALUE>Size</VALUE>") + param("NewValue", "<VALUE>30</VALUE>")));
            assertTrue(c.call("GetProperty", param("InstanceName", key("T_Vol", "v1"))
                + param("PropertyName", "<VALUE>Size</VALUE>")).contains("<VALUE>30</VALUE>"));

            ok(c.call("DeleteInstance", param("InstanceName", key("T_Vol", "v2"))));
            // Matching ">v2<" finds the v2 key value in any element, so its absence shows that the
            // name list no longer has v2.
            assertFalse(c.call("EnumerateInstanceNames", param("ClassName", cls("T_Vol"))).contains(">v2<"));
            assertTrue(c.call("GetInstance", param("InstanceName", key("T_Vol", "v2"))).contains("<ERROR CODE="));
        }
    }

    @Test
    public void qualifierDeclaration() throws Exception {
        // A string qualifier scoped to classes and properties, with the default value "none".
        String decl = "<QUALIFIER.DECLARATION NAME=\"T_Note\" TYPE=\"string\"><SCOPE CLASS=\"true\" PROPERTY=\"true\"/>"
            + "<VALUE>none</VALUE></QUALIFIER.DECLARATION>";
        try (CimXmlClient c = client()) {
            ok(c.call("SetQualifier", param("QualifierDeclaration", decl)));
            String got = c.call("GetQualifier", param("QualifierName", "<VALUE>T_Note</VALUE>"));
            assertTrue(got, got.contains("<QUALIFIER.DECLARATION NAME=\"T_Note\"") && got.contains("none"));
            assertTrue(c.call("EnumerateQualifiers", "").contains("NAME=\"T_Note\""));
            ok(c.call("DeleteQualifier", param("QualifierName", "<VALUE>T_Note</VALUE>")));
            assertTrue(c.call("GetQualifier", param("QualifierName", "<VALUE>T_Note</VALUE>")).contains("<ERROR"));
        }
    }

    /**
     * Builds a local instance path in the root namespace, used as the value of a reference
     * property in T_Link.
     */
    static String local(String node) {
        return "<LOCALINSTANCEPATH><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/></LOCALNAMESPACEPATH>"
            + key("T_Node", node) + "</LOCALINSTANCEPATH>";
    }

    @Test
    public void associationTraversal() throws Exception {
        // The %s template gives the property name; both references carry Key, so a T_Link instance
        // is identified by its Left and Right pair.
        String ref = "<PROPERTY.REFERENCE NAME=\"%s\" REFERENCECLASS=\"T_Node\">" + KEY + "</PROPERTY.REFERENCE>";
        String link = "<CLASS NAME=\"T_Link\"><QUALIFIER NAME=\"Association\" TYPE=\"boolean\"><VALUE>TRUE</VALUE>"
            + "</QUALIFIER>" + String.format(ref, "Left") + String.format(ref, "Right") + "</CLASS>";
        // The first %s is the property name and the second is the local path of the T_Node it
        // points to.
        String value = "<PROPERTY.REFERENCE NAME=\"%s\" REFERENCECLASS=\"T_Node\"><VALUE.REFERENCE>%s"
            + "</VALUE.REFERENCE></PROPERTY.REFERENCE>";
        try (CimXmlClient c = client()) {
            ok(c.call("CreateClass", param("NewClass", diskClass("T_Node", ""))));
            ok(c.call("CreateClass", param("NewClass", link)));
            ok(c.call("CreateInstance", param("NewInstance", instance("T_Node", "a", 1))));
            ok(c.call("CreateInstance", param("NewInstance", instance("T_Node", "b", 2))));
            ok(c.call("CreateInstance", param("NewInstance", "<INSTANCE CLASSNAME=\"T_Link\">"
                + String.format(value, "Left", local("a")) + String.format(value, "Right", local("b"))
                + "</INSTANCE>")));

            // Traverses from node a through T_Link; the only other end is b, so b's key and its
            // Size of 2 must appear in the replies.
            String from = param("ObjectName", key("T_Node", "a")) + param("AssocClass", cls("T_Link"));
            String names = c.call("AssociatorNames", from);
            assertTrue(names, names.contains("<OBJECTPATH><INSTANCEPATH>") && names.contains(">b</KEYVALUE>"));
            String objects = c.call("Associators", from);
            assertTrue(objects, objects.contains("<VALUE.OBJECTWITHPATH>") && objects.contains("<VALUE>2</VALUE>"));
            // For the reference operations, ResultClass names the association class itself, and
            // the replies must hold T_Link names and instances.
            from = param("ObjectName", key("T_Node", "a")) + param("ResultClass", cls("T_Link"));
            assertTrue(c.call("ReferenceNames", from).contains("<INSTANCENAME CLASSNAME=\"T_Link\""));
            assertTrue(c.call("References", from).contains("<INSTANCE CLASSNAME=\"T_Link\""));
        }
    }

    @Test
    public void extrinsicMethodCall() throws Exception {
        String provider = "<QUALIFIER NAME=\"provider\" TYPE=\"string\"><VALUE>org.ralraria.wbemtests.Provider2"
            + "</VALUE></QUALIFIER>";
        String path = "<LOCALCLASSPATH><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/></LOCALNAMESPACEPATH>"
            + cls("T_Svc") + "</LOCALCLASSPATH>";
        try (CimXmlClient c = client()) {
            ok(c.call("CreateClass", param("NewClass", "<CLASS NAME=\"T_Svc\">" + provider
                + "<METHOD NAME=\"Ping\" TYPE=\"string\"/></CLASS>")));
            // An extrinsic METHODCALL is wrapped with message and sent with post, because request
            // would wrap it as an IMETHODCALL.
            String got = c.post(CimXmlClient.message("<METHODCALL NAME=\"Ping\">" + path + "</METHODCALL>"));
            assertTrue(got, got.contains("<METHODRESPONSE NAME=\"Ping\">")
                && got.contains("<VALUE>this was returned from Provider2 for methods</VALUE>"));
            // Pong is not declared on T_Svc, so the reply must carry ERROR code 17.
            got = c.post(CimXmlClient.message("<METHODCALL NAME=\"Pong\">" + path + "</METHODCALL>"));
            assertTrue(got, got.contains("<ERROR CODE=\"17\""));
        }
    }

    @Test
    public void optionsKeepAliveAndErrors() throws Exception {
        try (CimXmlClient c = client()) {
            // OPTIONS is sent with no body and no Content-Length.
            c.out.write("OPTIONS /cimom HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.read();
            assertEquals(200, c.status);
            assertEquals("loosely-validating", c.headers.get("cimvalidation"));
            // The groups are compared as one exact string, so both their order and the separators
            // matter.
            assertEquals("basic-read, basic-write, schema-manipulation, instance-manipulation, "
                + "qualifier-declaration, association-traversal", c.headers.get("cimsupportedfunctionalgroups"));

            // The same connection serves the next requests; a CRLF after a body is not part of it.
            byte[] b = CimXmlClient.request("EnumerateClassNames", "").getBytes(StandardCharsets.UTF_8);
            // Head, body and an extra CRLF go out in one write. read takes only Content-Length
            // bytes, so the calls below work on this connection only if the server also ignores
            // that CRLF.
            c.out.write((CimXmlClient.head("POST", b.length, "") + new String(b, StandardCharsets.UTF_8) + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
            c.read();
            ok(c.body);
            assertTrue(c.body.contains("<IMETHODRESPONSE NAME=\"EnumerateClassNames\">"));
            // The reply echoes MESSAGE ID 7, which message puts in every request.
            assertTrue(c.body.contains("<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\">"));

            // A missing class, an unknown operation and a GetClass with no ClassName each give a
            // different error code.
            assertTrue(c.call("GetClass", param("ClassName", cls("T_NoSuchClass"))).contains("<ERROR CODE=\"6\""));
            assertTrue(c.call("NoSuchOperation", "").contains("<ERROR CODE=\"7\""));
            assertTrue(c.call("GetClass", "").contains("<ERROR CODE=\"4\""));
            // The headers checked are those of the last reply read.
            assertEquals("application/xml; charset=\"utf-8\"", c.headers.get("content-type"));
        }
        // A body that is no XML gets no reply, and the connection closes.
        try (CimXmlClient c = client()) {
            // The server closes instead of replying, so read finds the end of the stream before a
            // status line, and line throws before fail can run.
            c.post("<CIM><MESSAGE>");
            fail("reply to a bad body: " + c.body);
        } catch (IOException expected) {
            assertEquals("connection closed", expected.getMessage());
        }
    }
}
