package org.ralraria.wbemcmd.xml;

/**
 * An authorization module, loaded by class name from GlobalConfig.basicAuthModule. Implementations
 * need a public no-argument constructor; init is called once per reader.
 */
public interface Authorizer {
    void init();
    boolean authenticate(String user, String password);
    boolean optionsRequireLogin();
    boolean allowAnonymous();
    boolean accessCheckEnabled();
    /** Runs the request; an implementation may check access around it. */
    void executeChecked(Runnable request);
}
