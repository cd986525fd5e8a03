/*
 * Validates event, right and product-type codes against fixed sets filled once in a static
 * initializer, and offers two string helpers used to build text for the DB files. Each set is a
 * Hashtable whose keys are the accepted Integer constants from Repository, and the check methods
 * only test key membership. The single-value checks reject null, while the Vector checks treat a
 * null Vector as having nothing to reject.
 */
package com.alderia.repository;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class includes some Event check, Right chec, or CIMOM type
 * check, and so on.
 */
public class RepositoryUtility {
	/**
	 * Only the keys matter; every value is an empty string, so these tables act as sets.
	 */
	private static Hashtable definedEvents = new Hashtable();
	private static Hashtable definedRights = new Hashtable();
	private static Hashtable definedProductTypes = new Hashtable();
	static {
	     // Adding a constant here makes it pass checkRightType and checkRightVector; the other two
	     // tables work the same way for their own checks.
	     definedRights.put(Repository.RIGHT_CREATE_ARRAY, "");
         definedRights.put(Repository.RIGHT_MAINTAIN_ARRAY, "");
         definedRights.put(Repository.RIGHT_EVENT_NOTIFICATION, "");
         definedRights.put(Repository.RIGHT_DELETE_ARRAY, "");

	 	 definedProductTypes.put(Repository.PRODUCTTYPE_ULTRATRAK,"");
	 	 definedProductTypes.put(Repository.PRODUCTTYPE_SUPERTRAK,"");
	 	 definedProductTypes.put(Repository.PRODUCTTYPE_FASTTRAK,"");

	 	 definedEvents.put(Repository.EVENT_ARRAY_ECCERROR, "");
	     definedEvents.put(Repository.EVENT_ARRAY_REBUILDSTART,"");
	     definedEvents.put(Repository.EVENT_ARRAY_SYNCHRONIZESTART, "");
	     definedEvents.put(Repository.EVENT_ARRAY_CRITICAL, "");
	     definedEvents.put(Repository.EVENT_ARRAY_OFFLINE, "");
	     definedEvents.put(Repository.EVENT_ARRAY_REBUILDCOMPLETE, "");
	     definedEvents.put(Repository.EVENT_ARRAY_SYNCHRONIZECOMPLETE,"");
	     definedEvents.put(Repository.EVENT_ARRAY_REBUILDABORTED, "");
		 definedEvents.put(Repository.EVENT_ARRAY_SYNCHRONIZEABORTED, "");
	     definedEvents.put(Repository.EVENT_ARRAY_SYNCHRONIZECOMPARISONERROR,"");
	     definedEvents.put(Repository.EVENT_ARRAY_DEGRADE, "");
	     definedEvents.put(Repository.EVENT_ARRAY_EXPANDCONVERT, "");
		 definedEvents.put(Repository.EVENT_ARRAY_PERCENTCOMPLETE,"");

		 definedEvents.put(Repository.EVENT_DISK_DOWN, "");
		 definedEvents.put(Repository.EVENT_DISK_PLUGIN, "");
		 definedEvents.put(Repository.EVENT_DISK_BADSECTOR, "");
		 definedEvents.put(Repository.EVENT_DISK_RETRY, "");
		 definedEvents.put(Repository.EVENT_DISK_MEDIA_ERROR, "");
		 definedEvents.put(Repository.EVENT_DISK_SMARTERROR, "");

	     definedEvents.put(Repository.EVENT_CONTROLLER_RESERVEDSECTORERROR,"");
	     definedEvents.put(Repository.EVENT_CONTROLLER_CREATEARRAY,"");
	     definedEvents.put(Repository.EVENT_CONTROLLER_DELETEARRAY,"");
	     definedEvents.put(Repository.EVENT_CONTROLLER_GENERICError,"");
	     definedEvents.put(Repository.EVENT_CONTROLLER_CONNECTIONLOST,"");

	     definedEvents.put(Repository.EVENT_ENCLOSURE_POWERDOWN,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_POWERUP,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_BAD,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_OVERTEMP,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_FANSTOP,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_12VOUTOFRANGE,"");
	     definedEvents.put(Repository.EVENT_ENCLOSURE_5VOUTOFRANGE, "");

		 definedEvents.put(Repository.EVENT_NO_ERROR, "");

		 definedEvents.put(Repository.EVENT_CONNECTION_CONNECTED, "");
		 definedEvents.put(Repository.EVENT_CONNECTION_LOST, "");
	 }

	 public static boolean checkEventType(Integer eventType) {
	 	if (eventType == null) {
			return false;
	    }
		return definedEvents.containsKey(eventType);
	 }

	/**
	 * Returns false at the first element not in definedEvents, and true for an empty Vector. Each
	 * element must be an Integer or the cast throws, and a null element makes
	 * Hashtable.containsKey throw NullPointerException.
	 */
	public static boolean checkEventVector(Vector events) {
		if (events == null) {
			return true;
	 	}
		for (int i = 0; i < events.size(); i++) {
			Integer event = (Integer)events.get(i);
			if (!definedEvents.containsKey(event)) {
				return false;
		    }
		}
		return true;
	 }

	 public static boolean checkProductType(Integer productType) {
	 	if (productType == null) {
			return false;
	    }
		return definedProductTypes.containsKey(productType);
	 }

	/**
	 * List form of the product-type check, with the same rules as checkEventVector but against
	 * definedProductTypes.
	 */
	public static boolean checkProductType(Vector productTypes) {
		if (productTypes == null) {
			return true;
	 	}
		for (int i = 0; i < productTypes.size(); i++) {
			Integer type = (Integer)productTypes.get(i);
			if (!definedProductTypes.containsKey(type)) {
				return false;
		    }
		}
		return true;
	 }

	 public static boolean checkRightType(Integer rightType) {
	 	if (rightType == null) {
			return false;
	    }
		return definedRights.containsKey(rightType);
	 }

	 /**
	  * Same pattern against definedRights, so a null or empty rights Vector passes.
	  */
	 public static boolean checkRightVector(Vector rights) {
		if (rights == null) {
			return true;
	 	}
		for (int i = 0; i < rights.size(); i++) {
			Integer right = (Integer)rights.get(i);
			if (!definedRights.containsKey(right)) {
				return false;
		    }
		}
		return true;
	 }

	 /**
	  * Joins the elements with commas and no spaces, using each element's toString: elements 1, 2,
	  * 3 give "1,2,3", and a single element gives no comma. The enumeration is consumed.
	  */
	 public static String enumerationToString(Enumeration enumeration) {
	 	if (enumeration == null) {
			return "";
	    }
	    StringBuffer buffer = new StringBuffer();
	    if (enumeration.hasMoreElements()) {
	    	buffer.append(enumeration.nextElement());
		}
		while (enumeration.hasMoreElements()) {
			buffer.append(",");
			buffer.append(enumeration.nextElement());
	    }
	    return buffer.toString();
	 }

	 // Escapes text for an XML element or a double-quoted attribute of the DB files.
	 public static String toXMLText(String text) {
	 	// The ampersand is replaced first so the entities added afterwards are not escaped again;
	 	// for example a<"b becomes a&lt;&quot;b. A null text becomes the four letters null through
	 	// String.valueOf, and apostrophes pass through unchanged.
	 	return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	 }
}
