package org.ralraria.wbemcmd.indication;

import org.ralraria.wbem.cim.CIMException;

/**
 * Exception thrown if parsing of a filter fails...
 * 
 */
class IndWqlParsingException extends CIMException 
{
	 public String var;
	
	 public IndWqlParsingException(String inv)
		 {
		 super(inv);
		 var = inv;
	 }
}
