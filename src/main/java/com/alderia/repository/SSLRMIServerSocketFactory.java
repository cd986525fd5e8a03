package com.alderia.repository;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * The server-side SSL RMI socket factory.
 */
public class SSLRMIServerSocketFactory implements RMIServerSocketFactory, Serializable {

	public ServerSocket createServerSocket(int port) throws IOException {
		// We use a keystore file as the source of key material
		String ksName = System.getProperty("javax.net.ssl.keyStore");
		String ksPw = System.getProperty("javax.net.ssl.keyStorePassword");

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Specifying the SecureRandom Engine will explicitly tell
			// the TLS protocol the type of PRNG you want to use.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			// This is used to set up from property "javax.net.ssl.keyStore".
			if ((ksName == null) || (ksName.length() == 0) || (ksPw == null)) {
				throw new IOException("Doesn't specify the keystore or the KeyStorePassword");
			} else {
				// -- initial KeyStore with KeyStore.load() method
				// -- initial KeyManagerFactory with the KeyStore
				// -- initial SSLServerSocketFactory with the key managers
				KeyStore ks = KeyStore.getInstance("JKS");
				ks.load(new FileInputStream(ksName), ksPw.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(ks, ksPw.toCharArray());

				// Use the X509 KeyManager to manage the keystore
				sc.init(kmf.getKeyManagers(), null, sr);
				SSLServerSocketFactory ssf = sc.getServerSocketFactory();
				RepositoryLog.log("SSLRMIServerSocketFactory: javax.net.ssl.keyStore: " + ksName);
				return ssf.createServerSocket(port);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchAlgorithmException ae) {
			ae.printStackTrace();
			throw new IOException(ae.toString());
		} catch (KeyStoreException ke) {
			ke.printStackTrace();
			throw new IOException(ke.toString());
		} catch (CertificateException ce) {
			ce.printStackTrace();
			throw new IOException(ce.toString());
		} catch (UnrecoverableKeyException re) {
			re.printStackTrace();
			throw new IOException(re.toString());
		} catch (KeyManagementException me) {
			me.printStackTrace();
			throw new IOException(me.toString());
		}
	}
}
