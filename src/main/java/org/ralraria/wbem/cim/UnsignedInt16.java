/*
 * Holds a CIM uint16: each constructor masks the value to 16 bits, so -1 reads as 65535.
 */
package org.ralraria.wbem.cim;

public class UnsignedInt16 extends UnsignedNumber {

	private static final long serialVersionUID = 301616L;

	public UnsignedInt16(int value) {
		super(value, 0xffffL);
	}

	public UnsignedInt16(String value) {
		super(Long.parseUnsignedLong(value), 0xffffL);
	}
}
