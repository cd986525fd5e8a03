/*
 * Exception whose given text is kept as both CIMException message and var.
 */
package org.ralraria.wbemcmd.indication;

import org.ralraria.wbem.cim.CIMException;

class IndInvVarException extends CIMException 
{
	 public String var;

	 public IndInvVarException(String inv)
	 {
		 super(inv);
		 var = inv;
	 }
}
