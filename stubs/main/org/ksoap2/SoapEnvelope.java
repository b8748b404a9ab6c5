// Stand-in for ksoap2's SoapEnvelope (org.ksoap2, not served by any registry here): the SOAP 1.1
// envelope that EmailService fills and HttpTransportSE sends and reads back.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the whole request envelope as UTF-8 XML. */
	public abstract void write(OutputStream out) throws IOException;

	/** Reads a reply envelope into bodyIn; a SOAP Fault throws an IOException. */
	public abstract void parse(InputStream in) throws IOException;
}
