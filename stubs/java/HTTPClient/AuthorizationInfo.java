/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): holds the JVM-wide
 * authorization handler that HTTPConnection asks after a 401.
 */
package HTTPClient;

public class AuthorizationInfo {
	private static AuthorizationHandler handler = null;

	public static synchronized void setAuthHandler(AuthorizationHandler h) {
		handler = h;
	}

	static synchronized AuthorizationHandler getAuthHandler() {
		return handler;
	}
}
