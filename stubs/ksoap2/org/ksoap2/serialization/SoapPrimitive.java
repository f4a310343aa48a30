package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's SoapPrimitive (the real library is not on Maven Central): the text of a simple
 * element of the reply (constructor as in ksoap2: namespace, element name, text); toString() gives the text.
 */
public class SoapPrimitive {

	private final String value;

	/**
	 * namespace and name are dropped here; ksoap2's SoapPrimitive keeps them for getNamespace()
	 * and getName().
	 */
	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
