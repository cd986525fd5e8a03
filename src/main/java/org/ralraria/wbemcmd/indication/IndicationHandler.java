package org.ralraria.wbemcmd.indication;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMInstance;

/**
 * A handler instance able to deliver indications; sbr holds its subscriptions.
 */
abstract class IndicationHandler
{
	Vector sbr = new Vector();

	/**
	 * Delivers one indication; 0 on success, -1 otherwise.
	 */
	abstract int handleIndication(CIMInstance inst);

	/**
	 * Detaches the handler from its subscriptions when its instance is deleted.
	 */
	public abstract void remove();
}
