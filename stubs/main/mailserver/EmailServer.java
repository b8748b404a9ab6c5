// Stand-in for the feedback e-mail service (a SOAP server the app's EmailService calls): answers
// doEmailforAndroid by appending subject, content and contact to a mailbox file (result 0; 1 when
// a parameter is missing or the mailbox can't be written) and shows that mailbox on GET /mailbox.
// Run: java stubs/main/mailserver/EmailServer.java [port] [mailbox-file]   (defaults 8080 mailbox.txt)
// Show: java stubs/main/mailserver/EmailServer.java --show [mailbox-file]
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses each POST namespace-aware and treats the first element under the envelope's Body as the
 * operation, then picks its subject, content and contact children by local name, so prefixes don't
 * matter; unparsable XML or any other operation gets a SOAP Client fault with status 500. Writing
 * and reading the mailbox are static synchronized, so an append and a GET /mailbox never
 * interleave within one process. Each reply sends a fixed-length UTF-8 body and then closes the
 * exchange.
 */
public class EmailServer {
	public static final String PATH = "/emailServer/emailService";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NAMESPACE = "http://webservice.example/";

	public static void main(String[] args) throws IOException {
		if (args.length > 0 && args[0].equals("--show")) {
			System.out.print(show(new File(args.length > 1 ? args[1] : "mailbox.txt")));
			return;
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File mailbox = new File(args.length > 1 ? args[1] : "mailbox.txt");
		HttpServer server = start(port, mailbox);
		System.out.println("E-mail service at http://127.0.0.1:" + server.getAddress().getPort() + PATH
				+ " , mailbox " + mailbox.getAbsolutePath() + " (GET /mailbox)");
	}

	/** Starts the server (port 0 picks a free one); stop it with stop(0). */
	public static HttpServer start(int port, final File mailbox) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, "text/plain", "POST a SOAP envelope");
				return;
			}
			Element operation;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
				operation = body == null ? null : child(body, null);
			} catch (Exception e) {
				fault(exchange, "Unreadable request: " + e.getMessage());
				return;
			}
			if (operation == null || !"doEmailforAndroid".equals(operation.getLocalName())) {
				fault(exchange, "Unknown operation");
				return;
			}
			int result = store(mailbox, child(operation, "subject"), child(operation, "content"), child(operation, "contact"));
			reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + ENV
					+ "\"><S:Body><ns2:doEmailforAndroidResponse xmlns:ns2=\"" + NAMESPACE + "\"><result>" + result
					+ "</result></ns2:doEmailforAndroidResponse></S:Body></S:Envelope>");
		});
		server.createContext("/mailbox", exchange -> reply(exchange, 200, "text/plain; charset=utf-8", show(mailbox)));
		server.start();
		return server;
	}

	static synchronized int store(File mailbox, Element subject, Element content, Element contact) {
		if (subject == null || content == null || contact == null) {
			return 1;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(mailbox, true), StandardCharsets.UTF_8)) {
			out.write("=== " + new Date() + "\nSubject: " + subject.getTextContent() + "\nContact: " + contact.getTextContent()
					+ "\nContent:\n" + content.getTextContent() + "\n\n");
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	static synchronized String show(File mailbox) throws IOException {
		return mailbox.exists() ? new String(Files.readAllBytes(mailbox.toPath()), StandardCharsets.UTF_8) : "";
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static void fault(HttpExchange exchange, String message) throws IOException {
		reply(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + ENV
				+ "\"><S:Body><S:Fault><faultcode>S:Client</faultcode><faultstring>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></S:Fault></S:Body></S:Envelope>");
	}

	static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		exchange.close();
	}
}
