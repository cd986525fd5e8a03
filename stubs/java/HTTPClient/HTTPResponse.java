/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): one HTTP response, read whole
 * from the connection. Only the members this project calls.
 */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class HTTPResponse {
	private int status;
	private String reason;
	private String head;
	private byte[] body;
	boolean close;

	/**
	 * Reads the status line, the headers and the body (Content-Length bytes, or up to the end
	 * of the stream without one).
	 */
	HTTPResponse(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null) {
			throw new EOFException("Connection closed by server");
		}
		String[] w = line.split(" ", 3);
		if (w.length < 2 || !w[0].startsWith("HTTP/")) {
			throw new IOException("Bad status line: " + line);
		}
		status = Integer.parseInt(w[1].trim());
		reason = w.length > 2 ? w[2] : "";
		close = w[0].equals("HTTP/1.0");
		StringBuffer sb = new StringBuffer(line).append("\r\n");
		int length = -1;
		while ((line = readLine(in)) != null && line.length() > 0) {
			sb.append(line).append("\r\n");
			int i = line.indexOf(':');
			if (i < 0) {
				continue;
			}
			String name = line.substring(0, i).trim();
			String value = line.substring(i + 1).trim();
			if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			} else if (name.equalsIgnoreCase("Connection")) {
				close = value.equalsIgnoreCase("close");
			}
		}
		head = sb.toString();
		if (length >= 0) {
			body = new byte[length];
			int off = 0;
			while (off < length) {
				int n = in.read(body, off, length - off);
				if (n < 0) {
					throw new IOException("Body shorter than Content-Length");
				}
				off += n;
			}
		} else {
			close = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			body = bo.toByteArray();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		if (c == -1 && sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}

	String getHeader(String name) {
		int i = head.toLowerCase().indexOf("\r\n" + name.toLowerCase() + ":");
		if (i < 0) {
			return null;
		}
		i += name.length() + 3;
		return head.substring(i, head.indexOf("\r\n", i)).trim();
	}

	public int getStatusCode() throws IOException, ModuleException {
		return status;
	}

	public String getReasonLine() throws IOException, ModuleException {
		return reason;
	}

	public InputStream getInputStream() throws IOException, ModuleException {
		return new ByteArrayInputStream(body);
	}

	/**
	 * The status line and the headers, each line ending in CR LF.
	 */
	public String toString() {
		return head;
	}
}
