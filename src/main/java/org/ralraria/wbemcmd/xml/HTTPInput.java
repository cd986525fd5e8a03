/*
 * Serves CIM-over-HTTP requests on a listening socket: process() accepts connections in a loop and
 * gives each one an HTTPConnection, which wraps the socket in an HTTPReader and an HTTPWriter.
 * Depending on GlobalConfig.useThreads, a connection runs on its own thread or inline on the
 * accepting thread. In the inline case no other connection is accepted until the current one ends.
 * The connection's run() reads requests one after another on the same socket, answers OPTIONS and
 * authentication errors itself, and hands parsed XML to executeXML, sometimes through the reader's
 * authorizer. The static numberOfThreads counter, guarded by threadSync, is shared by all
 * instances and caps running connection threads at GlobalConfig.maxThreadCounter.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

public class HTTPInput extends WBEMInput {
    /**
     * Accept blocks for at most this long, so the loop in process() wakes every 50 seconds even
     * when no client connects.
     */
    private static final int acceptTimeOut = 50000;  // in millisecs

    /**
     * Count of connection threads across all HTTPInput instances; it is changed only while holding
     * threadSync.
     */
    private static int numberOfThreads = 0;
    /**
     * Used only as the shared lock for numberOfThreads; its value plays no part.
     */
    private static Integer threadSync = new Integer(1);
    private int port;
    private String hostName;

    public HTTPInput(int port) {
        this.port = port;
        try {
            // Resolved once here and passed to every reader and writer this listener creates.
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch(IOException e) {
            Log.println("HTTPInput1=" + e);
            // Construction fails rather than leaving hostName null for the readers and writers
            // built later.
            throw new ExceptionInInitializerError("Could not get system name");
        }
    }

    //========================================================================
    public void process() {
       
        ServerSocket s = null;
        Socket clientSocket = null;
                                                                                    //create a socket to listen. If you could not get a socket, then return
        try {
            // Allows a backlog of up to 1000 pending connections, on the -addr address if one
            // was given (null: every address).
            s = SocketProvider.getProvider().createServerSocket(port, 1000,
                    GlobalConfig.preferredInterfaceIPAddress);
            // Without this timeout accept would block indefinitely; with it, accept throws a
            // timeout that the inner catch absorbs.
            s.setSoTimeout(acceptTimeOut);
        }
        catch (IOException e) {
            Log.println("socket create failed, exception=" + e);
            return;
        }                                                                                 //wait for connection. Once a connection is available, get a reader and a writer.
        try {
            while (true) {
                try {
                    // A timeout surfaces as InterruptedIOException and is absorbed below; any
                    // other IOException leaves the outer try and ends process(), so the server
                    // stops listening.
                    clientSocket = s.accept();
                    HTTPConnection connection = new HTTPConnection();
                    // In threaded mode this returns as soon as a thread is started; in inline mode
                    // it returns only after the whole connection has been served.
                    connection.processInputStream(clientSocket);
                }
                catch(InterruptedIOException ie) {
                     // do nothing - always times out
                }
            }
        } catch (IOException e) {
            Log.println("accept failed, exception=" + e);
            return;
        }
    }
    //========================================================================
    private class HTTPConnection implements Runnable {
        private HTTPReader reader;
        private InputStream in;
        private HTTPWriter out;
        private boolean intrinsic = true;
        private String functionName;
        private String messageId;

        public HTTPConnection() {
             super();
        }

        //=========================================================================
        private void processInputStream(Socket clientSocket) {
            try {
                reader = new HTTPReader(clientSocket, hostName, port);
                in = clientSocket.getInputStream();
                out = new HTTPWriter(clientSocket.getOutputStream(), hostName);
            } catch (IOException ioerr) {
                Log.println("HTTPInput3=" + ioerr);
                // Without a reader and writer the connection cannot be served, so it is closed here.
                try {
                    clientSocket.close();
                } catch (IOException e) {
                }
                return;
            }

            if (GlobalConfig.useThreads) {
                // bound the total number of threads in the system in this class.
                while (true) {
                    synchronized (threadSync) {
                        if (numberOfThreads < GlobalConfig.maxThreadCounter) {
                            numberOfThreads++;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception eee) {
                        Log.println("HTTPInput4=" + eee);
                    }
                }
                Thread current = new Thread(this);
                current.start();
            } else {
                // Inline mode serves the connection on the accepting thread.
                this.run();
            }
        }
            
        // ========================================================================================
        public class innerBinder implements Runnable {
            private XMLNode node;
            HTTPWriter out;
            boolean intrinsic;
            String messageId;
            String functionName;
            
            innerBinder(XMLNode n, HTTPWriter o, boolean i, String m, String f) {
                node = n;
                out = o;
                intrinsic = i;
                messageId = m;
                functionName = f;
            }
            
            public void run() {
                try {
                    executeXML(node, out, intrinsic, messageId, functionName);
                } catch (IOException ie) {
                    Log.println("Failed to executeXML, IO error=" + ie.getMessage());
                }
            }
        }
            
        // ========================================================================================
        public void run() {
            // Serves requests on one persistent connection; the loop ends only through an
            // IOException, including the InterruptedIOException thrown on purpose to close, which
            // lands in the outer catch that closes the writer and the reader.
            Vector headerVector = new Vector();
            XMLNode node;
            int errorCode = 400;
            try {
                while (true) {
                    try {
                        // A fresh vector on each pass, because parseRequest fills it with headers
                        // that the 401 reply below sends back.
                        headerVector = new Vector();
                        node = reader.parseRequest(headerVector, false);
                        if (GlobalConfig.DEBUG_XML) {
                            Log.printlnTransaction("request parsed");
                        }

                        // The reply uses the same HTTP version as the request.
                        if (reader.isHTTP11Request()) {
                            out.setUseHTTP11ForResponse(true);
                        } else {
                            out.setUseHTTP11ForResponse(false);
                        }
                        errorCode = 400;

                    } catch (HTTPException http) {
                        boolean handled = false;
                        if (GlobalConfig.DEBUG_XML) {
                            Log.printlnTransaction("http exception:" + http);
                        }

                        // A failed parse leaves no node, so nothing is executed on this pass.
                        node = null;

                        // An OPTIONS request arrives as an exception; the capability headers are
                        // queued here and go out with the flush below.
                        if (http.getId().equals("HTTP_ERR_OPTIONSREQUESTED")) {
                            if (GlobalConfig.DEBUG_XML) {
                                Log.printlnTransaction("Return OpenCIMOM supported OPTIONS");
                            }
                            out.addOption("CIMValidation: loosely-validating");
                            out.addOption("CIMSupportedFunctionalGroups: basic-read, basic-write, schema-manipulation, instance-manipulation, qualifier-declaration, association-traversal");
                            handled = true;
                        }

                        // handled stays false, so after the 401 is sent this pass falls through to
                        // the failure log and the close checks, like any other error.
                        if (http.getId().equals("HTTP_ERR_AUTHENTICATE")) {

                            handled = false;
                            for (int i = 0; i < headerVector.size(); i++) {
                                String header = (String) headerVector.elementAt(i);
                                out.addOption(header);
                            }
                            out.sendError(401);
                        }

                        if (handled) {
                            try {
                                out.flush();
                            } catch (HTTPException hex) {
                                Log.println("Failed to write results, exception="
                                                 + hex.toString());
                            }
                            // After an OPTIONS reply the connection stays open for the next
                            // request unless the reader asked for it to close.
                            if (reader.isForceClose()) {
                                     out.close();
                                throw new InterruptedIOException("connection terminated");
                            } else {
                                continue;
                            }
                        }
                        // Kept only for the failure log below.
                        errorCode = http.getErrorCode();
                    }
                    if (node != null) {
                        if (GlobalConfig.requireAuthorization) {
                            // Requests are wrapped for executeChecked only when both the global
                            // flag and the reader's authorizer call for it; otherwise they run
                            // directly.
                            if (reader.getAuthorizer().accessCheckEnabled()) {
                                reader.getAuthorizer().executeChecked(
                                        new innerBinder(node, out, intrinsic, messageId,
                                                         functionName));
                            } else {
                                executeXML(node, out, intrinsic, messageId, functionName);
                            }
                        } else {
                            executeXML(node, out, intrinsic, messageId, functionName);
                        }
                    } else {
                        Log.println("Failed to parse input, error=" + errorCode);
                    }
                    if (GlobalConfig.forceYield) {
                        Thread.yield();
                    }

                    // The connection closes when the request asked for it, when the configuration
                    // disconnects after each transfer, or when Content-Length is not in use; the
                    // throw leaves the loop through the outer catch.
                    if (reader.isForceClose() || GlobalConfig.disconnectAfterTransfer || (!GlobalConfig.useContentLength)) {
                             out.close();
                        throw new InterruptedIOException("connection terminated");
                                                
                    }
                }
            } catch (IOException ioe) {
                if (out != null) {
                    out.close();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    Log.println("HTTPInput7=" + e);
                                            
                }
            } finally {
                // Releases the slot taken in processInputStream so a waiting connection can start,
                // whether run() ended by a close or by an unexpected exception.
                synchronized (threadSync) {
                    numberOfThreads--;
                }
            }
        }   
    }
}
