/*
 * Stands in for the preservation web service that WorkFlowFactory names
 * (http://preservation-server.example:8180/preservation-server), which cannot be had. It listens on
 * loopback and answers a POST to .../profile (see GrailsWebServiceClient): for each format of the
 * collection profile sent, the first line of the mapping file that names this format and a tool of
 * the system profile sent gives a rule. Other requests get 404.
 * <p>
 * Run from the project folder: mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt, then
 * java -cp target/classes:$(cat target/cp.txt) at.tuwien.hoppla.stubs.PreservationServer [port [mapping file]],
 * by default 8180 and stubs/preservation-rules.txt.
 */
package at.tuwien.hoppla.stubs;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.datamodel.ConstraintImpl;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.ifs.hoppla.preservation.GrailsWebServiceClient.Rules;
import at.tuwien.ifs.hoppla.preservation.MigrationToolInformationImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PreservationServer implements HttpHandler {

	/** lines of the mapping file: service, format, tool, extension, content type, arguments */
	private final List<String[]> mappings = new ArrayList<String[]>();
	private HttpServer server;

	public PreservationServer(File mappingFile) throws IOException {
		for (String line : Files.readAllLines(mappingFile.toPath())) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				mappings.add(line.trim().split("\\s+", 6));
			}
		}
	}

	/**
	 * @return the port listened on; 0 takes a free one
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/profile")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		try {
			// read as the web service reads it, from the XML the client sends
			Document profiles = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			List<String> tools = new ArrayList<String>();
			NodeList sent = profiles.getElementsByTagName("tool");
			for (int i = 0; i < sent.getLength(); i++) {
				tools.add(sent.item(i).getTextContent());
			}
			Rules rules = new Rules();
			NodeList formats = profiles.getElementsByTagName("formatInformation");
			for (int f = 0; f < formats.getLength(); f++) {
				Element format = (Element) formats.item(f);
				for (int i = 0; i < mappings.size(); i++) {
					String[] m = mappings.get(i);
					if (m[0].equals(text(format, "formatService")) && m[1].equals(text(format, "formatIdentifier"))
							&& tools.contains(m[2])) {
						rules.rules.add(rule(i + 1, m));
						break;
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JAXBContext.newInstance(Rules.class).createMarshaller().marshal(rules, out);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, out.size());
			exchange.getResponseBody().write(out.toByteArray());
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}

	/**
	 * A rule covering the files the mapping's service identified as its format.
	 */
	private static PARuleImpl rule(long id, String[] m) {
		PARuleImpl rule = new PARuleImpl();
		rule.setRuleId(id);
		rule.setName(m[1] + " to " + m[3]);
		rule.setDescription("Migrates the files of format " + m[1] + " (by " + m[0] + ") to " + m[3]);
		rule.setMigrationToolId(Long.parseLong(m[2]));
		rule.setMigrationExtension(m[3]);
		rule.setContentType(m[4]);
		rule.setConfiguration(Collections.singletonMap(MigrationToolInformationImpl.ARGUMENTS, m[5]));
		rule.setDocumentation(new HashMap<String, String>());
		ConstraintImpl constraint = new ConstraintImpl();
		List<Property> fileTypes = new ArrayList<Property>();
		fileTypes.add(new PropertyImpl(m[0], new ValueImpl(m[1])));
		constraint.setFileTypes(fileTypes);
		rule.setConstraint(constraint);
		return rule;
	}

	public static void main(String[] args) throws IOException {
		PreservationServer server = new PreservationServer(new File(args.length > 1 ? args[1]
				: "stubs/preservation-rules.txt"));
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
		System.out.println("Preservation web service stand-in at http://127.0.0.1:" + port + "/preservation-server");
	}
}
