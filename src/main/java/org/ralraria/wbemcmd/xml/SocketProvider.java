/*
 * Defines the socket factory contract and picks, once at class load, the provider that getProvider
 * returns. If GlobalConfig.SocketProvider names a class, it is loaded by reflection and needs a
 * public no-argument constructor; a failure is logged and a plain provider is used instead.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

public abstract class SocketProvider {


   private static SocketProvider sp;
   /**
    * Kept apart from sp so callers can still get unencrypted sockets when sp is a TLS provider.
    */
   private static SocketProvider plain = new PlainSocketProvider();
    
   static {
      if (GlobalConfig.SocketProvider != null) {
         try {
            sp = (SocketProvider) Class.forName(GlobalConfig.SocketProvider).newInstance();
         }
         catch (Exception e) {
	       Log.println("Error loading SocketProvider \"" + GlobalConfig.SocketProvider 
	                                          + "\", message : " + e.getLocalizedMessage());
         }
      }
      // Also reached when no class is configured; this creates a new plain instance rather than
      // reusing plain.
      if (sp == null) {
         sp = new PlainSocketProvider();
      }
   }
    
   public static SocketProvider getProvider() {
       return sp;
   }

   /**
    * The shared plain provider, whatever GlobalConfig.SocketProvider names.
    */
   public static SocketProvider getPlainProvider() {
       return plain;
   }

   public abstract String getHTTPType();
    
   public abstract Socket createSocket(InetAddress host, int port) throws IOException;
   public abstract ServerSocket createServerSocket(int port, int backlog) throws IOException;
   public abstract Socket createSocket(InetAddress host, int port, InetAddress local_address, 
			      int local_port) throws IOException;
   public abstract ServerSocket createServerSocket(int port, int backlog, InetAddress local_address)
      throws IOException;
   public abstract Socket createSocketWrapper(Socket socket, String host, int port) throws IOException;
}
