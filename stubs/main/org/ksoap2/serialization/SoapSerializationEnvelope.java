// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2, not served by any registry here):
// writes bodyOut as a SOAP 1.1 envelope and parses the reply body into a SoapObject (bodyIn).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
		xml.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
		for (int i = 0; i < body.names.size(); i++) {
			Object value = body.values.get(i);
			xml.append('<').append(body.names.get(i)).append('>');
			xml.append(value == null ? "" : escape(value.toString()));
			xml.append("</").append(body.names.get(i)).append('>');
		}
		xml.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
		out.write(xml.toString().getBytes("UTF-8"));
	}

	@Override
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(root, "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new IOException("SOAP reply has no body");
		}
		// A SOAP Fault is thrown here as a plain IOException carrying its faultstring, unlike
		// ksoap2, which stores a SoapFault in bodyIn for getResponse to throw.
		if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
			Element reason = firstChild(content, "faultstring");
			throw new IOException("SOAP Fault: " + (reason == null ? "" : reason.getTextContent()));
		}
		bodyIn = read(content);
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				// Leaf elements are stored as plain text strings in this stub, unlike ksoap2,
				// which wraps them in SoapPrimitive.
				object.addProperty(child.getLocalName(), firstChild(child, null) != null ? read(child) : child.getTextContent());
			}
		}
		return object;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}
}
