/*
 * Exception whose given text becomes both the CIMException message and the public var field.
 */
package org.ralraria.wbemcmd.indication;

import org.ralraria.wbem.cim.CIMException;

class IndIdentNotFoundException extends CIMException 
{
	 public String var;

	 public IndIdentNotFoundException(String itemNotFound)
	 {
		 super(itemNotFound);
		 var = itemNotFound;
	 }
}
