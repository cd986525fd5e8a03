/*
 * Supplies TLS client and server sockets from one SSLContext built once when the class loads. If
 * the javax.net.ssl.keyStore system property names a file, that JKS store, opened with
 * javax.net.ssl.keyStorePassword, supplies the key managers; otherwise the context is initialized
 * with default managers. Any exception during this setup clears isValid, and the methods that call
 * assertValidity then throw an IOException instead of using the unset factories.
 */
package org.ralraria.wbemcmd.xml;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class JSSESocketProvider extends SocketProvider
{

   private static SSLSocketFactory sf;
   private static SSLServerSocketFactory ssf;
   /**
    * Set once in the static block and fixed for the life of the class: false means the factories
    * below were not created.
    */
   private static boolean isValid;

   static {
      isValid = true;
      try {
	 String ksProperty = System.getProperty("javax.net.ssl.keyStore");
	 String ksPassword = System.getProperty("javax.net.ssl.keyStorePassword");
	 // Set up key manager factory to use our key store
	 SSLContext sctx = SSLContext.getInstance("TLS"); // using JSSE
	 SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
	 // An absent or empty property means no key material is loaded, so passing null lets JSSE fall
	 // back to its default key and trust managers.
	 if(ksProperty != null && ksProperty.length() != 0){ 
	     KeyStore ks = KeyStore.getInstance("JKS");
	     ks.load (new FileInputStream (ksProperty), ksPassword.toCharArray());
	     KeyManagerFactory kmf = KeyManagerFactory.getInstance ("SunX509");
	     kmf.init(ks, ksPassword.toCharArray());
	     sctx.init(kmf.getKeyManagers(), null, sr);
	 } else {
	     sctx.init(null, null, sr);    
	 }
	 
	 sf = sctx.getSocketFactory();
	 ssf = sctx.getServerSocketFactory();
      } catch (Exception e)
      {
	 isValid = false;
      }		
   }
    
   /**
    * Reports a failed static setup as an IOException at the point of use rather than at class
    * load.
    */
   void assertValidity() throws IOException {
      if (!isValid) {
	 throw new IOException("SSL Socket Factory Initialization Failed");
      }
   }
    
   public String getHTTPType() {
      return "https";
   }
    
   public Socket createSocket(InetAddress host, int port, InetAddress local_address, 
			      int local_port) throws IOException {
      return sf.createSocket(host, port, local_address, local_port);
   }
    
   public ServerSocket createServerSocket(int port, int backlog, InetAddress local_address) 
      throws IOException {
      assertValidity();
      return ssf.createServerSocket(port, backlog, local_address);
   }
    
   public Socket createSocket(InetAddress host, int port) throws IOException {
      assertValidity();
      return sf.createSocket(host, port);
   }
    
   public ServerSocket createServerSocket(int port, int backlog) throws IOException {
      assertValidity();
      return ssf.createServerSocket(port, backlog);
   }
    
   public Socket createSocketWrapper(Socket socket, String host, int port) throws IOException {
      assertValidity();
      // Layers TLS over an already connected socket; the true argument makes closing the TLS
      // socket also close the underlying one.
      return sf.createSocket(socket, host, port, true);
   }	

}
