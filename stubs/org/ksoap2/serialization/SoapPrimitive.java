// Stand-in for ksoap2-android's SoapPrimitive, a library that can't be had here: only what the app uses.
package org.ksoap2.serialization;

/**
 * A SOAP element read from a response that holds only text; toString() is that text.
 */
public class SoapPrimitive {

    private final String value;

    /**
     * Same parameters as the library's; only the text is kept, as nothing reads the others.
     */
    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
