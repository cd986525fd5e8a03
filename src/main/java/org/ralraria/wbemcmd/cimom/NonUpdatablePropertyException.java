package org.ralraria.wbemcmd.cimom;

/**
 * Thrown by ConfigManagerIfc.updateProperty when the property is taken only when the CIM server starts; the new value takes effect after a restart.
 */
public class NonUpdatablePropertyException extends Exception
{
    /**
     * @param message - the exception message, printed by cimconfig
     */
    public NonUpdatablePropertyException(String message)
    {
        super(message);
    }
}
