/*
 * Groups strings under case-insensitive keys, stored in ons as alternating key and list entries;
 * add appends to a key's Vector, and convert later turns every Vector into a String array for
 * locatePropList.
 */
package org.ralraria.wbemcmd.indication;

import java.util.Vector;

/**
 * list of selected variables (filter select statement) 
 */
class IndSelVariables {

	Vector ons = new Vector(4);

	public String[] locatePropList(String s) {
		int n;

		for (n = 0; n < ons.size(); n += 2) {
			if (((String) ons.elementAt(n)).equalsIgnoreCase(s))
				return (String[]) ons.elementAt(n + 1);
		}
		return null;
	}

	public Vector locateCnVector(String s) {
		int n;
		Vector v = null;

		for (n = 0; n < ons.size(); n += 2) {
			if (((String) ons.elementAt(n)).equalsIgnoreCase(s))
				return (Vector) ons.elementAt(n + 1);
		}
		// A missing key gets a new empty Vector appended right after it, keeping key and list
		// entries paired.
		ons.addElement(s);
		ons.addElement(v = new Vector(4));
		return v;
	}

	public IndSelVariables() {
	}

	public void add(String s, String prop) {
		locateCnVector(s).addElement(prop); // might be a property name or *
	}

	public void convert() {
		int i, n;
		Vector v = null;
		String[] props;

		for (n = 0; n < ons.size(); n += 2) {
			v = (Vector) ons.elementAt(n + 1);
			props = new String[v.size()];
			for (i = 0; i < v.size(); i++) {
				props[i] = (String) v.elementAt(i);
			}
			// Replaces the Vector in place, so add and locateCnVector must not be called after
			// convert.
			ons.set(n + 1, props);
		}
	}
}
