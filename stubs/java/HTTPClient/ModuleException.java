/*
 * Stand-in for the outside HTTPClient library (package HTTPClient): the checked exception its
 * request and response calls declare besides IOException.
 */
package HTTPClient;

public class ModuleException extends Exception {
	public ModuleException(String msg) {
		super(msg);
	}
}
