/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): answers a Basic challenge
 * with a fixed user name and password.
 */
package HTTPClient;

import java.util.Base64;

public class SimpleAuthHandler implements AuthorizationHandler {
	private String user;
	private String password;

	public SimpleAuthHandler(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getAuthorization(String challenge) {
		if (challenge == null || !challenge.trim().toLowerCase().startsWith("basic")) {
			return null;
		}
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
	}
}
