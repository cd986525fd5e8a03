package com.alderia.repository;

import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * The client-side SSL RMI socket factory.
 * The trusted certificates are taken from the default trust store,
 * which can be set with the javax.net.ssl.trustStore system property.
 * NOTE: keystore file should be reasonably protected with file-system access
 * control mechanisms or OS security mechanisms. The passphrase should be
 * protected by the system and not visible to users.
 */
public class SSLRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

	public Socket createSocket(String host, int port) throws IOException {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Specifying the SecureRandom Engine will explicitly tell
			// the TLS protocol the type of PRNG you want to use.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			// No key managers and the default trust managers.
			sc.init(null, null, sr);
			SSLSocketFactory sf = sc.getSocketFactory();
			return sf.createSocket(host, port);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (KeyManagementException me) {
			me.printStackTrace();
			throw new IOException(me.toString());
		} catch (NoSuchAlgorithmException ae) {
			ae.printStackTrace();
			throw new IOException(ae.toString());
		}
	}
}
