/*
 * Compiles MOF text into an in-process CIMServer, with each test in a fresh namespace
 * root/moftestN. write() places files in a per-test temporary folder. compile() always starts at
 * main.mof in that folder, and the classes and instances are then read back from the server.
 * Includes resolve against the including file's directory: inc/Quals.mof includes "More.mof",
 * which lives in inc. MOFMOFStatus records the errors; with stop false, compiling continues past
 * each error, and with stop true the first error throws CIMException.
 */
package org.ralraria.wbemcmd.mof;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMServer;

public class MOFParseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static and only incremented, so no two tests in this JVM compile into the same namespace.
     */
    static int count;
    CIMServer server;
    CIMNameSpace ns;

    @Before public void setUp() throws Exception {
        server = new CIMServer();
        ns = new CIMNameSpace("localhost", "root/moftest" + (++count));
        server.createNameSpace(ns);
    }

    void write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Creates parent folders so names such as inc/Quals.mof can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    MOFMOFStatus compile(boolean stop) throws Exception {
        MOFMOFStatus status = new MOFMOFStatus(stop);
        new MOFParse().mofParse(server, ns, tmp.getRoot().getPath(), "main.mof", status);
        return status;
    }

    CIMClass cls(String name) throws Exception {
        // The false passed to getClass is the same one the other lookups in this test use.
        return server.getClass(new CIMObjectPath(name, ns.getNameSpace()), false);
    }

    Object value(CIMProperty p) {
        // Returns null for a property that has no value at all.
        return p.getValue() == null ? null : p.getValue().getValue();
    }

    @Test public void compilesQualifiersClassesInstancesAndIncludes() throws Exception {
        // The two include files declare every qualifier main.mof uses; Key has DisableOverride.
        write("inc/Quals.mof", "Qualifier Key : boolean = false, Scope(property, reference), Flavor(DisableOverride);\n"
            + "Qualifier Description : string = \"none\", Scope(any);\n#pragma include (\"More.mof\")\n");
        write("inc/More.mof", "Qualifier IN : boolean = true, Scope(parameter);\n"
            + "Qualifier OUT : boolean = false, Scope(parameter);\n"
            + "Qualifier Association : boolean = false, Scope(class);\n");
        // This covers a comment that spans lines, adjacent strings joined into "ab", an array
        // default, inheritance with an override, a method whose parameters carry qualifiers, and
        // an association whose references come from the alias $One and from a quoted path.
        write("main.mof", "#pragma include (\"inc/Quals.mof\")\n"
            + "/* base\n class */ [Description] class Base {\n"
            + "  [Key] string Id; uint16 Codes[] = {1, 2}; string Note = \"a\" \"b\"; };\n"
            + "class Sub : Base { uint32 Size = 7; string Note = \"sub\";\n"
            + "  [Description(\"runs\")] sint32 Run([IN] string How, [IN(false), OUT] uint32 Done[]); };\n"
            + "[Association] class Link { [Key] Base REF Left; [Key] Base REF Right; };\n"
            + "instance of Sub as $One { Id = \"one\"; Size = 8; };\n"
            + "instance of Sub { Id = \"two\"; };\n"
            + "instance of Link { Left = $One; Right = \"Sub.Id=\\\"two\\\"\"; };\n");
        assertEquals(0, compile(true).getErrors().size());

        CIMClass base = cls("Base");
        assertEquals("none", base.getQualifier("Description").getValue().getValue());
        // Base declares only [Key], and the stored value is TRUE, not the declared default false.
        assertEquals(Boolean.TRUE, base.getProperty("Id").getQualifier("Key").getValue().getValue());
        assertTrue(base.getProperty("Codes").getType().isArrayType());
        assertEquals(2, ((Vector) value(base.getProperty("Codes"))).size());
        assertEquals("ab", value(base.getProperty("Note")));

        CIMClass sub = cls("Sub");
        assertEquals("Base", sub.getSuperClass());
        // Sub inherits Id with its origin class Base and keeps its Key qualifier.
        assertEquals("Base", sub.getProperty("Id").getOriginClass());
        assertNotNull(sub.getProperty("Id").getQualifier("Key"));
        assertEquals("sub", value(sub.getProperty("Note")));
        assertEquals("7", value(sub.getProperty("Size")).toString());
        CIMMethod run = sub.getMethod("Run");
        assertEquals("runs", run.getQualifier("Description").getValue().getValue());
        CIMParameter how = (CIMParameter) run.getParameters().elementAt(0);
        CIMParameter done = (CIMParameter) run.getParameters().elementAt(1);
        assertEquals("How", how.getName());
        assertEquals(Boolean.TRUE, how.getQualifier("IN").getValue().getValue());
        // Done's IN is looked up as "in", so qualifier names are matched without regard to case;
        // IN(false) is stored as FALSE.
        assertEquals(Boolean.FALSE, done.getQualifier("in").getValue().getValue());
        assertNotNull(done.getQualifier("OUT"));
        assertTrue(done.getType().isArrayType());
        assertTrue(cls("Link").getProperty("Left").getType().isReferenceType());

        CIMObjectPath one = new CIMObjectPath("Sub", ns.getNameSpace());
        one.addKey("Id", new CIMValue("one"));
        // One sets Size to 8; two sets none, so it takes the class default 7.
        assertEquals("8", value(server.getInstance(one, false).getProperty("Size")).toString());
        CIMObjectPath two = new CIMObjectPath("Sub", ns.getNameSpace());
        two.addKey("Id", new CIMValue("two"));
        assertEquals("7", value(server.getInstance(two, false).getProperty("Size")).toString());
        Vector links = new Vector();
        for (java.util.Enumeration e = server.enumInstances(new CIMObjectPath("Link", ns.getNameSpace()), false, false);
             e.hasMoreElements(); )
            links.addElement(e.nextElement());
        assertEquals(1, links.size());
        CIMInstance link = (CIMInstance) links.elementAt(0);
        // The alias $One became a reference whose first key has the value "one".
        assertEquals("one", ((CIMProperty) ((CIMObjectPath) value(link.getProperty("Left"))).getKeys().elementAt(0))
                     .getValue().toString());

        // a second compile over what the first made replaces it
        assertEquals(0, compile(true).getErrors().size());
    }

    @Test public void reportsErrorsWithFileAndLine() throws Exception {
        write("main.mof", "Qualifier Key : boolean = false;\n"
            + "class A { [Key] string Id; };\n"
            + "class B { [Nope] string X; };\n"
            + "class C { strin X; };\n"
            + "class D : Missing { string X; };\n"
            + "class E { uint32 N = \"x\"; };\n"
            + "class F { string X = ; };\n"
            + "class G { [Key] string Id; };\n"
            + "instance of G { Nope = 1; };\n"
            + "#pragma include (\"gone.mof\")\n"
            + "class H { string S = \"open\n; };\n"
            + "class I { string Id; };\n");
        Vector errors = compile(false).getErrors();
        String[] lines = { "3: qualifier Nope", "4: unknown type strin", "5: D: ", "6: bad value", "7: expected a value",
                           "9: class G has no property Nope", "10: cannot read", "11: string not closed" };
        assertEquals(errors.toString(), lines.length, errors.size());
        for (int i = 0; i < lines.length; i++)
            assertTrue(errors.elementAt(i).toString(), errors.elementAt(i).toString().startsWith("main.mof:" + lines[i]));
        assertNotNull(cls("A"));
        assertNotNull(cls("G"));
        assertNotNull(cls("I"));

        MOFMOFStatus status = new MOFMOFStatus(true);
        try {
            new MOFParse().mofParse(server, ns, tmp.getRoot().getPath(), "main.mof", status);
            fail("no error");
        } catch (CIMException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("main.mof:3: qualifier Nope is not declared"));
        }
        assertEquals(1, status.getErrors().size());
    }
}
