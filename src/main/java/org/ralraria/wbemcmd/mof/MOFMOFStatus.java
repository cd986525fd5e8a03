package org.ralraria.wbemcmd.mof;

import java.util.Vector;

/**
 * The outcome of a MOF compile: the errors found, each as "file:line: message".
 * With stopOnError the compile ends at the first error (MOFParse.mofParse then throws);
 * otherwise it skips the faulty declaration and goes on.
 */
public class MOFMOFStatus
{
    boolean stopOnError;
    Vector errors = new Vector();

    public MOFMOFStatus(boolean stopOnError)
    {
        this.stopOnError = stopOnError;
    }

    public void addError(String error)
    {
        errors.addElement(error);
    }

    public Vector getErrors()
    {
        return errors;
    }
}
