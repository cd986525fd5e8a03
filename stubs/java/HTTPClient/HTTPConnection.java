/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): HTTP/1.1 requests to one
 * server over a kept-alive socket, which an SSLWrapper layers TLS over for "https". A 401 is
 * answered once with the credentials of the handler set in AuthorizationInfo. Only the members
 * this project calls.
 */
package HTTPClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HTTPConnection {

	/**
	 * Layers another protocol (TLS) over a connected socket.
	 */
	public interface SSLWrapper {
		Socket get(Socket s, String host, int port) throws IOException;
	}

	private String protocol;
	private String host;
	private int port;
	private SSLWrapper wrapper = null;
	private Socket sock = null;
	private InputStream in;
	private OutputStream out;

	public HTTPConnection(String protocol, String host, int port) throws IOException {
		if (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https")) {
			throw new IOException("Unsupported protocol '" + protocol + "'");
		}
		this.protocol = protocol.toLowerCase();
		this.host = host;
		this.port = port;
	}

	public void setSSLWrapper(SSLWrapper w) {
		wrapper = w;
	}

	public HTTPResponse Post(String path, String body, NVPair[] headers) throws IOException, ModuleException {
		return send("POST", path, body.getBytes("UTF-8"), headers);
	}

	public HTTPResponse Options(String path, NVPair[] headers) throws IOException, ModuleException {
		return send("OPTIONS", path, null, headers);
	}

	public synchronized void stop() {
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
		sock = null;
	}

	private synchronized HTTPResponse send(String method, String path, byte[] body, NVPair[] headers)
			throws IOException, ModuleException {
		HTTPResponse r = exchange(method, path, body, headers, null);
		AuthorizationHandler h = AuthorizationInfo.getAuthHandler();
		if (r.getStatusCode() == 401 && h != null) {
			String auth = h.getAuthorization(r.getHeader("WWW-Authenticate"));
			if (auth != null) {
				// The server may not have read the refused body, so the retry gets a fresh socket.
				stop();
				r = exchange(method, path, body, headers, auth);
			}
		}
		return r;
	}

	/**
	 * Writes one request and reads its response. A kept-alive socket the server has closed
	 * meanwhile fails before any response byte; the request is then sent once more on a new one.
	 */
	private HTTPResponse exchange(String method, String path, byte[] body, NVPair[] headers, String auth)
			throws IOException {
		for (int attempt = 0; ; attempt++) {
			boolean reused = sock != null;
			try {
				if (sock == null) {
					open();
				}
				StringBuffer sb = new StringBuffer();
				sb.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
				sb.append("Host: ").append(host).append(':').append(port).append("\r\n");
				for (int i = 0; headers != null && i < headers.length; i++) {
					sb.append(headers[i].getName()).append(": ").append(headers[i].getValue()).append("\r\n");
				}
				if (auth != null) {
					sb.append("Authorization: ").append(auth).append("\r\n");
				}
				if (body != null) {
					sb.append("Content-Length: ").append(body.length).append("\r\n");
				}
				sb.append("\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				if (body != null) {
					out.write(body);
				}
				out.flush();
				HTTPResponse r = new HTTPResponse(in);
				if (r.close) {
					stop();
				}
				return r;
			} catch (IOException e) {
				stop();
				if (!reused || attempt > 0) {
					throw e;
				}
			}
		}
	}

	private void open() throws IOException {
		Socket s = new Socket(host, port);
		if (protocol.equals("https")) {
			s = wrapper.get(s, host, port);
		}
		sock = s;
		in = new BufferedInputStream(s.getInputStream());
		out = new BufferedOutputStream(s.getOutputStream());
	}
}
