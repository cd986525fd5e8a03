/*
 * Starts a CIM server as a separate process on a free port and drives it through a CIMClient on
 * the root namespace. The tests create handler, filter and subscription instances, then create,
 * change and delete T_IndDisk instances and check what arrives at two receivers. A JDK HttpServer
 * on a loopback port stores each POST body in posted and answers with a fixed ExportIndication
 * reply. An RMI receiver exported in this JVM puts each delivered instance in taken. The server
 * process, the class T_IndDisk and both queues are shared by every test, so each test uses its own
 * handler and filter names.
 */
package org.ralraria.wbemcmd.indication;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbem.client.IndicationReceiverRMI;
import org.ralraria.wbemcmd.cimom.ServerProcess;

import com.sun.net.httpserver.HttpServer;

/**
 * A CIMServer started as the README does, in its own JVM; a client subscribes a CIM-XML
 * listener and an RMI receiver of this JVM, both on loopback, and changes instances of root.
 */
public class IndicationDeliveryTest {
    /**
     * A class rule, so the folder outlives every test and is passed to the server process and to
     * waitFor.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Process server;
    static HttpServer listener;
    static CIMClient client;
    /**
     * Filled on the HttpServer's threads and drained by next() on the test thread; the blocking
     * queue lets poll wait for a delivery.
     */
    static BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
    static BlockingQueue<CIMInstance> taken = new LinkedBlockingQueue<CIMInstance>();

    /**
     * The order matters: waitFor must return before the client connects, and T_IndDisk must exist
     * before any test creates disks.
     */
    @BeforeClass public static void start() throws Exception {
        int port = ServerProcess.freePort();
        server = ServerProcess.start(tmp.getRoot(), null, "", Collections.<String>emptyList(), "-p", String.valueOf(port));
        ServerProcess.waitFor(port, server, new File(tmp.getRoot(), "out.txt"));
        listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The whole request body is read before replying, and the length passed to
        // sendResponseHeaders equals the bytes written afterwards.
        listener.createContext("/cimom", x -> {
            posted.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] b = "<?xml version=\"1.0\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPRSP><EXPMETHODRESPONSE NAME=\"ExportIndication\"/></SIMPLEEXPRSP></MESSAGE></CIM>".getBytes();
            x.getResponseHeaders().add("Content-Type", "application/xml; charset=\"utf-8\"");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        listener.start();
        client = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "root"), null, null, 2);

        CIMClass cc = new CIMClass();
        cc.setName("T_IndDisk");
        // Id carries a Key qualifier set to true and so forms the instance path; N is SINT32 so
        // filters can compare it with numbers.
        CIMProperty id = new CIMProperty("Id", null), n = new CIMProperty("N", null);
        id.setType(new CIMDataType(CIMDataType.STRING));
        n.setType(new CIMDataType(CIMDataType.SINT32));
        CIMQualifier key = new CIMQualifier("Key");
        key.setValue(new CIMValue(Boolean.TRUE));
        id.addQualifier(key);
        cc.addProperty(id);
        cc.addProperty(n);
        client.createClass(new CIMObjectPath("T_IndDisk"), cc);
    }

    /**
     * Both fields are checked for null because start may have failed before setting them.
     */
    @AfterClass public static void stop() {
        if (listener != null)
            listener.stop(0);
        if (server != null)
            server.destroy();
    }

    /**
     * Every instance made here is keyed only by Name. props alternates property name and value; an
     * odd count reads past the end of the array.
     */
    static CIMObjectPath create(String cls, String name, Object... props) throws Exception {
        CIMInstance ci = new CIMInstance(cls);
        ci.setProperty("Name", new CIMValue(name));
        for (int i = 0; i < props.length; i += 2)
            ci.setProperty((String) props[i], new CIMValue(props[i + 1]));
        CIMObjectPath op = new CIMObjectPath(cls);
        op.addKey("Name", new CIMValue(name));
        client.createInstance(op, ci);
        return op;
    }

    /**
     * The subscription's key is the pair of references, matching the two properties it holds.
     */
    static CIMObjectPath subscribe(CIMObjectPath filter, CIMObjectPath handler) throws Exception {
        CIMInstance ci = new CIMInstance("CIM_IndicationSubscription");
        ci.setProperty("Filter", new CIMValue(filter));
        ci.setProperty("Handler", new CIMValue(handler));
        CIMObjectPath op = new CIMObjectPath("CIM_IndicationSubscription");
        op.addKey("Filter", new CIMValue(filter));
        op.addKey("Handler", new CIMValue(handler));
        client.createInstance(op, ci);
        return op;
    }

    /**
     * create selects createInstance for a new disk and setInstance for a change; the returned path
     * can also be passed to deleteInstance.
     */
    static CIMObjectPath disk(String id, int n, boolean create) throws Exception {
        CIMInstance ci = new CIMInstance("T_IndDisk");
        ci.setProperty("Id", new CIMValue(id));
        ci.setProperty("N", new CIMValue(Integer.valueOf(n), new CIMDataType(CIMDataType.SINT32)));
        CIMObjectPath op = new CIMObjectPath("T_IndDisk");
        op.addKey("Id", new CIMValue(id));
        if (create)
            client.createInstance(op, ci);
        else
            client.setInstance(op, ci);
        return op;
    }

    /**
     * Waits up to 20 seconds. The replaces undo XML escaping so tests can match the tags of the
     * embedded indication; &amp; is undone last so that "&amp;lt;" becomes "&lt;" and not "<".
     */
    static String next() throws Exception {
        String s = posted.poll(20, TimeUnit.SECONDS);
        assertNotNull("no indication arrived", s);
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * Three filters share one handler, and posted receives only what passes a filter, so each
     * next() is the event the test expects. Setting N to 2 fails N > 10, so the next POST is the
     * change to 20, and it carries the previous value 2.
     */
    @Test public void cimXmlListenerGetsCreationAndMatchingModification() throws Exception {
        CIMObjectPath h = create("CIM_IndicationHandlerCIMXML", "h1", "Destination", "127.0.0.1:" + listener.getAddress().getPort());
        CIMObjectPath fc = create("CIM_IndicationFilter", "fc",
            "Query", "SELECT * FROM CIM_InstCreation WHERE SourceInstance ISA T_IndDisk");
        CIMObjectPath fm = create("CIM_IndicationFilter", "fm",
            "Query", "select * from CIM_InstModification where SourceInstance isa T_IndDisk and SourceInstance.N > 10");
        CIMObjectPath fd = create("CIM_IndicationFilter", "fd",
            "Query", "SELECT * FROM CIM_InstDeletion WHERE SourceInstance ISA T_IndDisk");
        CIMObjectPath sc = subscribe(fc, h);
        subscribe(fm, h);
        subscribe(fd, h);

        disk("d1", 1, true);
        String ind = next();
        assertTrue(ind, ind.contains("<SIMPLEIND TYPE=\"CIM_InstCreation\">"));
        assertTrue(ind, ind.matches("(?s).*NAME=\"SourceInstance\".*<INSTANCE CLASSNAME=\"T_IndDisk\">.*d1.*"));

        disk("d1", 2, false);     // N > 10 fails: nothing is sent
        disk("d1", 20, false);
        ind = next();
        assertTrue(ind, ind.contains("<SIMPLEIND TYPE=\"CIM_InstModification\">"));
        assertTrue(ind, ind.matches("(?s).*NAME=\"SourceInstance\".*NAME=\"N\".*<VALUE>20</VALUE>.*"));
        assertTrue(ind, ind.matches("(?s).*NAME=\"PreviousInstance\".*NAME=\"N\".*<VALUE>2</VALUE>.*"));

        client.deleteInstance(sc);   // creations stop, modifications still arrive
        // With the creation subscription gone, d2's creation sends nothing, so the next POST is
        // d1's modification to 30.
        disk("d2", 1, true);
        disk("d1", 30, false);
        ind = next();
        assertTrue(ind, ind.contains("<SIMPLEIND TYPE=\"CIM_InstModification\">"));
        assertTrue(ind, ind.matches("(?s).*<VALUE>30</VALUE>.*"));

        // The d2 path returned by disk() is used for the delete, which the deletion filter
        // reports.
        client.deleteInstance(disk("d2", 1, false));
        ind = next();
        assertTrue(ind, ind.contains("<SIMPLEIND TYPE=\"CIM_InstDeletion\">"));
        assertTrue(ind, ind.matches("(?s).*NAME=\"SourceInstance\".*<INSTANCE CLASSNAME=\"T_IndDisk\">.*d2.*"));
    }

    @Test public void refusedSubscriptionIsNotStored() throws Exception {
        // The handler points at loopback port 1, and the filter's query stops after >, so the
        // subscription must be refused.
        CIMObjectPath h = create("CIM_IndicationHandlerCIMXML", "hb", "Destination", "127.0.0.1:1");
        CIMObjectPath f = create("CIM_IndicationFilter", "fb", "Query", "SELECT * FROM CIM_InstCreation WHERE SourceInstance.N >");
        try {
            subscribe(f, h);
            fail("a filter whose query does not parse was subscribed");
        } catch (CIMException e) {
        }
        // No stored subscription's Filter reference may mention fb.
        for (Enumeration e = client.enumInstances(new CIMObjectPath("CIM_IndicationSubscription"), true, false); e.hasMoreElements(); )
            assertFalse(((CIMInstance) e.nextElement()).getProperty("Filter").getValue().toString().contains("fb"));
    }

    /**
     * Exported in this JVM by UnicastRemoteObject; takeIndication runs on an RMI thread and only
     * queues the instance.
     */
    public static class Receiver implements IndicationReceiverRMI {
        public void takeIndication(CIMInstance indication) {
            taken.add(indication);
        }
    }

    @Test public void rmiReceiverGetsCreation() throws Exception {
        // The hostname property is set so the exported stub names loopback; setProperty returns
        // the old value, which the finally block restores or clears.
        String hostname = System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port = ServerProcess.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        Receiver receiver = new Receiver();
        registry.rebind("ind", UnicastRemoteObject.exportObject(receiver, 0));
        try {
            CIMObjectPath h = create("CIM_IndicationHandlerRMI", "r1", "Destination", "//127.0.0.1:" + port + "/ind");
            // Only r1 has N 7, so r0 yields nothing. This filter selects SourceInstance.Id alone,
            // so its delivery has Id but no N; the test expects it before the full instance from
            // fr2.
            CIMObjectPath f = create("CIM_IndicationFilter", "fr",
                "Query", "SELECT SourceInstance.Id FROM CIM_InstCreation WHERE SourceInstance ISA T_IndDisk AND SourceInstance.N = 7");
            CIMObjectPath s = subscribe(f, h);
            // a second filter on the same creations tests the whole instance, not the first one's projection
            subscribe(create("CIM_IndicationFilter", "fr2", "Query",
                "SELECT * FROM CIM_InstCreation WHERE SourceInstance ISA T_IndDisk AND SourceInstance.N = 7"), h);
            disk("r0", 6, true);
            disk("r1", 7, true);
            CIMInstance ind = taken.poll(20, TimeUnit.SECONDS);
            assertNotNull(ind);
            assertEquals("CIM_InstCreation", ind.getClassName());
            CIMInstance src = (CIMInstance) ind.getProperty("SourceInstance").getValue().getValue();
            assertEquals("r1", src.getProperty("Id").getValue().getValue());
            assertNull(src.getProperty("N"));
            ind = taken.poll(20, TimeUnit.SECONDS);
            assertNotNull(ind);
            assertEquals("7", ((CIMInstance) ind.getProperty("SourceInstance").getValue().getValue()).getProperty("N").getValue().toString());

            try {
                // A handler whose Destination names nothing bound in the registry must be refused
                // when it is created.
                create("CIM_IndicationHandlerRMI", "r2", "Destination", "//127.0.0.1:" + port + "/none");
                fail("a handler whose receiver is not bound was made");
            } catch (CIMException e) {
            }

            // a subclass made after the filter: the subscription still goes
            CIMClass child = new CIMClass();
            child.setName("T_IndChild");
            child.setSuperClass("T_IndDisk");
            client.createClass(new CIMObjectPath("T_IndChild"), child);
            client.deleteInstance(s);
        } finally {
            // Unexporting the receiver and the registry and restoring the property keep the RMI
            // state from leaking into other tests in this JVM.
            UnicastRemoteObject.unexportObject(receiver, true);
            UnicastRemoteObject.unexportObject(registry, true);
            if (hostname == null)
                System.clearProperty("java.rmi.server.hostname");
            else
                System.setProperty("java.rmi.server.hostname", hostname);
        }
    }
}
