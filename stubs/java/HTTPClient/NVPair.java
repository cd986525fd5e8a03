/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): a name/value pair, used for
 * request headers and for credentials. Only the members this project calls.
 */
package HTTPClient;

public class NVPair {
	private String name;
	private String value;

	public NVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
