package org.ralraria.wbemcmd.cimom;

/**
 * Thrown by ConfigManagerIfc.updateProperty when the name is not a property of the CIM server.
 */
public class UnrecognizedPropertyException extends Exception
{
    /**
     * @param message - the exception message, printed by cimconfig
     */
    public UnrecognizedPropertyException(String message)
    {
        super(message);
    }
}
