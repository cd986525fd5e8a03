/*
 * Creates unencrypted sockets and server sockets directly with the java.net constructors and
 * reports its scheme as http.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PlainSocketProvider extends SocketProvider
{
    public String getHTTPType() {
	return "http";
    }

    public Socket createSocket(InetAddress host, int port, InetAddress local_address, 
				int local_port) throws IOException {
	return new Socket(host, port, local_address, local_port);
    }
    
    public ServerSocket createServerSocket(int port, int backlog, InetAddress local_address)
	throws IOException {
	return new ServerSocket(port, backlog, local_address);
    }
    
    public Socket createSocket(InetAddress host, int port) throws IOException {
	return new Socket(host, port);
    }
    
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
	return new ServerSocket(port, backlog);
    }
    
    public Socket createSocketWrapper(Socket socket, String host, int port) throws IOException {
	// Wrapping an existing socket needs a security layer, which this provider does not have, so
	// the call always fails with an IOException.
	throw new IOException("Socket Wrapper not supported for plain sockets");
    }
    

    
}
