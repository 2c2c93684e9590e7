package PrireDex.PeakPerformance.Utility.Xml;

import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML text or an XML file with the JDK's DOM and XPath. Paths are XPath ("/PeakPerformance/Loggers", or
 * relative to a node: "Logger"). A missing node, or anything asked of a null node, gives null (a node list: an
 * empty one); a missing attribute of an element gives "". Paths may be redirected by an XmlMapping file.
 */
public class XmlReader
{
	/**
	 * Shared factories. A new DocumentBuilder or Transformer is made for each call and never
	 * shared.
	 */
	private static final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	private static final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	/**
	 * XPath objects are not thread-safe, so each thread gets its own.
	 */
	private static final ThreadLocal<XPath> xpath = new ThreadLocal<XPath>()
	{
		protected XPath initialValue()
		{
			return XPathFactory.newInstance().newXPath();
		}
	};
	/**
	 * Static, so a loaded mapping applies to every reader and to the static select methods.
	 */
	private static final Map<String, String> pathMapping = new ConcurrentHashMap<String, String>();
	/**
	 * Returned in place of a missing node set, so callers can loop without a null check.
	 */
	private static final NodeList emptyList = new NodeList()
	{
		public Node item(int p_index)
		{
			return null;
		}

		public int getLength()
		{
			return 0;
		}
	};

	/**
	 * Null when parsing failed. Every select then gives null or the empty list.
	 */
	private Document document = null;
	private Node currentNode = null;
	private String loggerName = null;

	public XmlReader()
	{
	}

	/** p_xml is either XML text (starting with '<') or the path of an XML file. */
	public XmlReader(String p_xml)
	{
		try
		{
			document = parse(p_xml);
		}
		catch (Exception e)
		{
			// The constructor never throws. A bad file or bad text leaves document null, and the
			// error goes to the default logger because loggerName is not set yet.
			writeLog(null, "XmlReader", e);
		}
	}

	/** Logger that this reader writes its errors to. */
	public void setLoggerName(String p_loggerName)
	{
		this.loggerName = p_loggerName;
	}

	/** Selects p_path in the loaded document; the node found is the one getAttribute(name) reads. */
	public Node getNode(String p_path)
	{
		// currentNode is replaced even by null. getAttribute(name) then falls back to the root
		// element.
		currentNode = (Node) evaluate(document, p_path, XPathConstants.NODE, loggerName);
		return currentNode;
	}

	public Node getNode(Node p_node, String p_path)
	{
		return (Node) evaluate(p_node, p_path, XPathConstants.NODE, loggerName);
	}

	/** Loads p_xml (XML text) into this reader and selects p_path; null when p_xml is not XML. */
	public Node getNode(String p_xml, String p_path)
	{
		try
		{
			document = parse(p_xml);
		}
		catch (Exception e)
		{
			// The previous document is dropped. Text not starting with '<' was tried as a file
			// path.
			document = null;
		}
		return getNode(p_path);
	}

	public NodeList getNodeList(String p_path)
	{
		NodeList l_result = (NodeList) evaluate(document, p_path, XPathConstants.NODESET, loggerName);
		return l_result == null ? emptyList : l_result;
	}

	public String getAttribute(Node p_node, String p_name)
	{
		return selectAttribute(p_node, p_name);
	}

	/** Attribute of the node last selected by getNode(path), or of the root element. */
	public String getAttribute(String p_name)
	{
		return selectAttribute(currentNode != null ? currentNode : document == null ? null : document.getDocumentElement(), p_name);
	}

	public static String selectAttribute(Node p_node, String p_name)
	{
		// Null for a non-element. An element without the attribute gives "" (DOM getAttribute).
		return p_node instanceof Element ? ((Element) p_node).getAttribute(p_name) : null;
	}

	public static Node selectNode(Node p_node, String p_path)
	{
		return (Node) evaluate(p_node, p_path, XPathConstants.NODE, null);
	}

	public static NodeList selectNodeList(Node p_node, String p_path)
	{
		NodeList l_result = (NodeList) evaluate(p_node, p_path, XPathConstants.NODESET, null);
		return l_result == null ? emptyList : l_result;
	}

	/** The node's content: its text (CDATA included), with child elements as XML text. */
	public static String getNodeText(Node p_node)
	{
		if (p_node == null)
		{
			return null;
		}

		StringBuilder l_result = new StringBuilder();
		// Comments and processing instructions are skipped. CDATASection extends Text, so CDATA is
		// kept.
		for (Node l_child = p_node.getFirstChild(); l_child != null; l_child = l_child.getNextSibling())
		{
			if (l_child instanceof Element)
			{
				l_result.append(toString((Element) l_child));
			}
			else if (l_child instanceof Text)
			{
				l_result.append(((Text) l_child).getData());
			}
		}
		return l_result.toString();
	}

	/** The element as XML text, without an XML declaration. */
	public static String toString(Element p_element)
	{
		if (p_element == null)
		{
			return null;
		}

		try
		{
			StringWriter l_writer = new StringWriter();
			Transformer l_transformer = transformerFactory.newTransformer();
			l_transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			l_transformer.transform(new DOMSource(p_element), new StreamResult(l_writer));
			return l_writer.toString();
		}
		catch (Exception e)
		{
			writeLog(null, "toString", e);
			return null;
		}
	}

	/**
	 * Loads the path mapping of SYSTEM.XMLMAPPING: every element of the file with attributes from and to, e.g.
	 * &lt;Map from="/service/method" to="/message/command"/&gt;, makes a select of path "from" read path "to".
	 */
	public static void loadXmlMappingConfig(String p_fileName)
	{
		// A file that fails to load gives the empty list, so the old mapping is only cleared.
		NodeList l_maps = selectNodeList(new XmlReader(p_fileName).document, "//*[@from and @to]");

		pathMapping.clear();
		for (int i = 0; i < l_maps.getLength(); i++)
		{
			// Keys must equal the path as asked, after one trailing '/' is cut. For a duplicate
			// "from", the last one wins.
			pathMapping.put(selectAttribute(l_maps.item(i), "from"), selectAttribute(l_maps.item(i), "to"));
		}
	}

	private static Document parse(String p_xml) throws Exception
	{
		if (p_xml == null)
		{
			return null;
		}

		DocumentBuilder l_builder = builderFactory.newDocumentBuilder();
		// DefaultHandler ignores warnings and errors. Fatal errors still throw.
		l_builder.setErrorHandler(new DefaultHandler());
		l_builder.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String p_publicId, String p_systemId)
			{
				// External DTDs and entities resolve to empty text, so parsing never reads them
				// from outside.
				return new InputSource(new StringReader(""));
			}
		});
		// Leading whitespace before '<' is allowed. Anything else is taken as a file path.
		if (p_xml.trim().startsWith("<"))
		{
			return l_builder.parse(new InputSource(new StringReader(p_xml)));
		}
		return l_builder.parse(new File(p_xml));
	}

	private static Object evaluate(Object p_item, String p_path, QName p_type, String p_loggerName)
	{
		if (p_item == null)
		{
			return null;
		}

		// "/service/method/" is asked for as "/service/method"
		String l_path = p_path.length() > 1 && p_path.endsWith("/") ? p_path.substring(0, p_path.length() - 1) : p_path;
		// The mapping lookup is exact on the trimmed path. A lone "/" is kept as it is.
		String l_mappedPath = pathMapping.get(l_path);
		try
		{
			// A bad XPath or an evaluation error gives null and is logged to this reader's logger.
			return xpath.get().evaluate(l_mappedPath != null ? l_mappedPath : l_path, p_item, p_type);
		}
		catch (Exception e)
		{
			writeLog(p_loggerName, "evaluate", e);
			return null;
		}
	}

	/** Writes an error to the given or the default logger, or to the console while that is not open. */
	private static void writeLog(String p_loggerName, String p_method, Exception p_exception)
	{
		LogExecuter l_log = LogExecuter.getInstance();
		String l_name = p_loggerName != null ? p_loggerName : l_log.getDefaultLoggerName();
		String l_line = "XmlReader\t" + p_method + "\t" + p_exception;

		if (l_name != null && l_log.isOpen(l_name))
		{
			l_log.write(l_name, l_line, (short) 10);
		}
		else
		{
			// The console catches errors written before the logger is open.
			System.out.println(DateHandler.getDateTimeString() + "\t" + l_line);
		}
	}
}
