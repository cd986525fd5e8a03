/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): answers a 401 challenge.
 */
package HTTPClient;

public interface AuthorizationHandler {
	/**
	 * Returns the Authorization header value for the WWW-Authenticate challenge, or null.
	 */
	String getAuthorization(String challenge);
}
