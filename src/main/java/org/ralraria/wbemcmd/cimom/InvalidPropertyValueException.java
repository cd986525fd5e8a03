package org.ralraria.wbemcmd.cimom;

/**
 * Thrown by ConfigManagerIfc.updateProperty when the value is not valid for the property.
 */
public class InvalidPropertyValueException extends Exception
{
    /**
     * @param message - the exception message, printed by cimconfig
     */
    public InvalidPropertyValueException(String message)
    {
        super(message);
    }
}
