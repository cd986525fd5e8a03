/*
 * Holds a CIM uint32: each constructor masks the value to 32 bits, so -1 reads as 4294967295.
 */
package org.ralraria.wbem.cim;

public class UnsignedInt32 extends UnsignedNumber {

	private static final long serialVersionUID = 303232L;

	public UnsignedInt32(long value) {
		super(value, 0xffffffffL);
	}

	public UnsignedInt32(String value) {
		super(Long.parseUnsignedLong(value), 0xffffffffL);
	}
}
