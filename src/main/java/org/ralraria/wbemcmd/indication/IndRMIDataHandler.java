/*
 * Delivers indications to a remote RMI receiver named by the instance's "destination" property.
 * The constructor resolves the receiver once. handleIndication passes each indication to it, and
 * remove detaches this handler from every subscription in sbr.
 */
package org.ralraria.wbemcmd.indication;

import com.alderia.cimProvider.PromiseProviderLog;

import java.rmi.Naming;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.client.IndicationReceiverRMI;

class IndRMIDataHandler extends IndicationHandler
{
	CIMInstance ci;
	CIMOMHandle ch;
	IndicationReceiverRMI indHdl = null;

	IndRMIDataHandler(CIMOMHandle ch, CIMObjectPath cop, CIMInstance ci)
																	throws CIMException
	{
		this.ci = ci;
		this.ch = ch;

		try {
			// The property's value is unwrapped twice, from CIMValue to the raw String used as the
			// RMI name; any exception here becomes a CIMException, so no handler is built without
			// a receiver.
			indHdl = (IndicationReceiverRMI) Naming.lookup((String) ci.getProperty("destination").getValue().getValue());
		} catch (Exception e) {
			PromiseProviderLog.log("--- Exception; " + e);
			throw new CIMException("Receiver not found: " + e);
		}
	}

	int handleIndication(CIMInstance i)
	{
		try {
			if (indHdl != null)
				indHdl.takeIndication(i);
		} catch (Exception e) {
			PromiseProviderLog.log("--- Exception: " + e);
		}

		// Returns 0 whether or not delivery succeeded.
		return 0;
	}

	public void remove()
	{
		for (int i = 0; i < sbr.size(); i++)
			((IndicationSubscription) sbr.elementAt(i)).removeHandler();
		ci = null;
	}
}
