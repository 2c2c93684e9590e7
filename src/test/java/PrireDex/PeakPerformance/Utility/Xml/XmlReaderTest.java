/*
 * Checks XmlReader on a config file, on message text and under a global path mapping. It also
 * checks that XmlTextWriter escapes values so that XmlReader reads them back unchanged. A missing
 * attribute on an existing node gives an empty string, unlike a lookup on a null node.
 */
package PrireDex.PeakPerformance.Utility.Xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlReaderTest
{
	/**
	 * Leaves out dasLogger, default, Clustering and Connectivities so the test can check the
	 * answers for missing parts.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<PeakPerformance debug=\"true\">\n"
			+ "  <System das=\"fw\"><Workflow binaryPath=\"wf\"/></System>\n"
			+ "  <Loggers logDirectory=\"logs\">\n"
			+ "    <Logger name=\"main\" mode=\"DEBUG\"/>\n"
			+ "    <Logger name=\"app\" fileMode=\"HOURLY\"/>\n"
			+ "  </Loggers>\n"
			+ "  <Applications>\n"
			+ "    <Application name=\"APP1\" logger=\"app\">\n"
			+ "      <MessageHandler threadCount=\"3\"/>\n"
			+ "    </Application>\n"
			+ "  </Applications>\n"
			+ "</PeakPerformance>\n";

	@Test
	void answersAConfigFileTheWayPeakPerformanceConfigAsks(@TempDir Path p_dir) throws Exception
	{
		Path l_file = Files.writeString(p_dir.resolve("config.xml"), CONFIG);
		// Given a file path here; the same constructor also takes XML text, as for the application
		// content and CONFIG further on.
		XmlReader l_reader = new XmlReader(l_file.toString());

		Node l_root = l_reader.getNode("/PeakPerformance");
		assertEquals("true", l_reader.getAttribute(l_root, "debug"));
		assertEquals("", l_reader.getAttribute(l_root, "dasLogger"));
		Node l_system = l_reader.getNode(l_root, "System");
		assertEquals("fw", l_reader.getAttribute(l_system, "das"));
		assertEquals("wf", XmlReader.selectAttribute(l_reader.getNode(l_system, "Workflow"), "binaryPath"));

		// a missing node is null, and asking a null node gives null / an empty list
		Node l_clustering = l_reader.getNode(l_system, "Clustering");
		assertNull(l_clustering);
		assertNull(l_reader.getAttribute(l_clustering, "type"));
		assertNull(l_reader.getNode(l_clustering, "config"));
		assertEquals(0, XmlReader.selectNodeList(l_reader.getNode(l_root, "/PeakPerformance/Connectivities"), "Connectivity").getLength());

		// an absolute path asked of a node starts at the document
		Node l_loggers = l_reader.getNode(l_root, "/PeakPerformance/Loggers");
		assertEquals("", XmlReader.selectAttribute(l_loggers, "default"));
		NodeList l_list = XmlReader.selectNodeList(l_loggers, "Logger");
		assertEquals(2, l_list.getLength());
		assertEquals("app", XmlReader.selectAttribute(l_list.item(1), "name"));

		// the application's content is its custom config, read again as XML text
		Node l_application = l_reader.getNode(l_root, "/PeakPerformance/Applications/Application");
		// getNodeText returns the element's inner markup, here the MessageHandler element, which
		// becomes the root of a new reader.
		XmlReader l_custom = new XmlReader(XmlReader.getNodeText(l_application));
		// The result is not kept; the test relies on this call choosing the node that the
		// one-argument getAttribute then reads.
		l_custom.getNode("/MessageHandler");
		assertEquals("3", l_custom.getAttribute("threadCount"));
		assertEquals("", l_custom.getAttribute("checkReply"));
		// With two Logger nodes on the path, getNode returns the first in document order.
		assertEquals("main", XmlReader.selectAttribute(new XmlReader(CONFIG).getNode("/PeakPerformance/Loggers/Logger"), "name"));
	}

	@Test
	void readsMessagesAndMapsPaths(@TempDir Path p_dir) throws Exception
	{
		XmlReader l_reader = new XmlReader();
		// A reader with no document parses the text given to getNode, and text that is not XML
		// gives null.
		assertNull(l_reader.getNode("STATUS EQP1", "/service"));
		Node l_service = l_reader.getNode("<service id=\"A\"><method id=\"M\"><data><![CDATA[0A1B]]></data></method></service>", "/service");
		// A trailing slash on the path still finds the method element.
		Node l_method = XmlReader.selectNode(l_service, "/service/method/");
		assertEquals("M", l_reader.getAttribute(l_method, "id"));
		assertEquals("0A1B", XmlReader.getNodeText(l_reader.getNode(l_method, "data")));
		assertTrue(XmlReader.toString((Element) l_method).startsWith("<method id=\"M\"><data>"));

		Path l_mapping = Files.writeString(p_dir.resolve("mapping.xml"), "<Mappings><Map from=\"/service/method\" to=\"/msg/cmd\"/></Mappings>");
		// The mapping is static, so the finally block loads an empty one to keep it from reaching
		// other tests; while it is loaded, a request for /service/method finds /msg/cmd.
		XmlReader.loadXmlMappingConfig(l_mapping.toString());
		try
		{
			assertEquals("X", XmlReader.selectAttribute(new XmlReader("<msg><cmd id=\"X\"/></msg>").getNode("/service/method"), "id"));
		}
		finally
		{
			XmlReader.loadXmlMappingConfig(Files.writeString(p_dir.resolve("none.xml"), "<Mappings/>").toString());
		}
	}

	@Test
	void writerBuildsTheTextReceiversParse()
	{
		// setAttribute applies to the last started element, and a null value is written as empty.
		// The second startElement argument becomes the id attribute, and writeRaw(null) adds
		// nothing. toStringComplete closes the elements still open.
		XmlTextWriter l_writer = new XmlTextWriter();
		l_writer.startElement("service");
		l_writer.setAttribute("id", "A&B");
		l_writer.setAttribute("user", null);
		l_writer.startElement("method");
		l_writer.setAttribute("id", "M");
		l_writer.startElement("data", "@SYSTEM");
		l_writer.setAttribute("target", "x\"y");
		l_writer.endElement();
		l_writer.writeRaw("<item/>");
		l_writer.writeRaw(null);
		l_writer.writeCDATA("1<2");

		String l_text = l_writer.toStringComplete();
		assertEquals("<service id=\"A&amp;B\" user=\"\"><method id=\"M\"><data id=\"@SYSTEM\" target=\"x&quot;y\"/><item/>"
				+ "<![CDATA[1<2]]></method></service>", l_text);
		XmlReader l_reader = new XmlReader(l_text);
		// Reading back turns &amp; and &quot; into & and the double quote again.
		assertEquals("A&B", l_reader.getAttribute(l_reader.getNode("/service"), "id"));
		assertEquals("x\"y", l_reader.getAttribute(l_reader.getNode("/service/method/data"), "target"));
	}
}
