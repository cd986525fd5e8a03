/*
 * Holds a CIM uint8: each constructor masks the value to 8 bits, so 300 reads as 44.
 */
package org.ralraria.wbem.cim;

public class UnsignedInt8 extends UnsignedNumber {

	private static final long serialVersionUID = 3088L;

	public UnsignedInt8(short value) {
		super(value, 0xffL);
	}

	public UnsignedInt8(String value) {
		super(Long.parseUnsignedLong(value), 0xffL);
	}
}
