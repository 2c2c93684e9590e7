/*
 * Holds one message: a command, an ordered table of named values, raw data, body text and service
 * routing fields. It converts between two text forms, an XML service/method envelope and a
 * delimited form like CMD NAME=value. parseXmlMsg and toXmlMsg read and write the XML form, and
 * parseSimaxMsg and toSimaxMsg the delimited one. The registered group pairs decide which values
 * may hold delimiters when parsing, and the default pair wraps every value when writing. The HDR
 * value keeps a comma-joined target,source,origin triple, which the header methods rebuild as a
 * whole.
 */
package PrireDex.PeakPerformance.Supervisor;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ServerMessage implements Cloneable{

	private String mstrCommand;
	/**
	 * Keys are stored upper-cased by addValue, so lookups ignore case. Insertion order fixes the
	 * attribute order in both output forms.
	 */
	private LinkedHashMap mAttributeList;
	private String mstrRawData;
	private char mchrDelimiter;
	private char mchrSeparator;
	/**
	 * Maps each start token to its end token. mnMaxGroupCharSize is the longest start token and
	 * bounds the lookahead in parseSimaxMsg.
	 */
	private LinkedHashMap mGroupChar;
	private int mnMaxGroupCharSize;
	/**
	 * Index 0 is the start token and index 1 the end token that toSimaxMsg wraps around each
	 * value. They are set only by addGroupChar with the default flag, or blanked by
	 * clearGroupChar.
	 */
	private String mstrDefaultGroupChar[] = new String[2];
	private String mstrServiceId;
	private String mstrServiceTarget;
	private String mstrServiceSource;
	private String mstrReplySubject;
	private String mstrUser;
	private String mstrCustomKey;
	private String mstrBodyTagName;
	private String mstrBodyText;

	/**
	 * With these defaults, a message with command SET and value A=1 is written as SET A=(1).
	 * Quotes, brackets, braces and $@$ are also accepted as groups when parsing.
	 */
	public ServerMessage() {
		mstrCommand = "";
		mAttributeList = new LinkedHashMap();
		mchrDelimiter = ' ';
		mchrSeparator = '=';
		mGroupChar = new LinkedHashMap();
		mnMaxGroupCharSize = 0;
		mstrDefaultGroupChar = new String[2];
		addGroupChar("(", ")", true);
		addGroupChar("[", "]");
		addGroupChar("{", "}");
		addGroupChar("\"", "\"");
		addGroupChar("$@$", "$@$");
		mstrServiceId = "";
		mstrServiceTarget = "";
		mstrReplySubject = "";
		mstrServiceSource = "";
		mstrUser = "";
		mstrCustomKey = "";
		mstrBodyTagName = "data";
		mstrBodyText = null;
	}

	public String getCommand() {
		return mstrCommand;
	}

	public void setCommand(String strCommand) {
		mstrCommand = strCommand;
	}

	public void setDelimiter(char chrDelimiter) {
		mchrDelimiter = chrDelimiter;
	}

	public void setSeparator(char chrSeparator) {
		mchrSeparator = chrSeparator;
	}

	/**
	 * Blanking the default pair makes toSimaxMsg write values unwrapped, as in SET A=1.
	 */
	public void clearGroupChar() {
		mGroupChar = new LinkedHashMap();
		mstrDefaultGroupChar = new String[2];
		mstrDefaultGroupChar[0] = "";
		mstrDefaultGroupChar[1] = "";
	}

	public void addGroupChar(String strStartGroupChar, String strEndGroupChar) {
		addGroupChar(strStartGroupChar, strEndGroupChar, false);
	}

	/**
	 * A null or empty token is ignored. Adding an existing start token replaces its end token. The
	 * longest-token size only grows and is never reduced.
	 */
	public void addGroupChar(String strStartGroupChar, String strEndGroupChar, boolean bDefaultFlag) {
		if(strStartGroupChar == null || strStartGroupChar.length() == 0)
			return;
		if(strEndGroupChar == null || strEndGroupChar.length() == 0)
			return;
		mGroupChar.put(strStartGroupChar, strEndGroupChar);
		if(strStartGroupChar.length() > mnMaxGroupCharSize)
			mnMaxGroupCharSize = strStartGroupChar.length();
		if(bDefaultFlag)
		{
			mstrDefaultGroupChar[0] = strStartGroupChar;
			mstrDefaultGroupChar[1] = strEndGroupChar;
		}
	}

	public String getServiceId() {
		return mstrServiceId;
	}

	public void setServiceId(String strServiceId) {
		mstrServiceId = strServiceId;
	}

	public String getServiceTarget() {
		return mstrServiceTarget;
	}

	public void setServiceTarget(String strServiceTarget) {
		mstrServiceTarget = strServiceTarget;
	}

	public String getReplySubject() {
		return mstrReplySubject;
	}

	public void setReplySubject(String strReplySubject) {
		mstrReplySubject = strReplySubject;
	}

	public void setServiceSource(String strServiceSource) {
		mstrServiceSource = strServiceSource;
	}

	public void setUser(String strUser) {
		mstrUser = strUser;
	}

	public String getCustomKey() {
		return mstrCustomKey;
	}

	public void setCurtomKey(String strCurtomKey) {
		mstrCustomKey = strCurtomKey;
	}

	public void setBodyTagName(String tagName) {
		mstrBodyTagName = tagName;
	}

	public String getBodyText() {
		return mstrBodyText;
	}

	public void setBodyText(String bodyText) {
		mstrBodyText = bodyText;
	}

	/**
	 * A missing name gives "", so callers can't tell an absent value from an empty one.
	 */
	public String getValue(String strName) {
		String str = (String)mAttributeList.get(strName.toUpperCase());
		if(str == null)
			return "";
		else
			return str;
	}

	/**
	 * A null value is stored as "", so the output methods can call toString on every value.
	 */
	public void addValue(String strName, String strValue) {
		if(strValue == null)
			mAttributeList.put(strName.toUpperCase(), "");
		else
			mAttributeList.put(strName.toUpperCase(), strValue);
	}

	public void removeValue(String strName) {
		mAttributeList.remove(strName.toUpperCase());
	}

	public String getRawData() {
		return mstrRawData;
	}

	public void setRawData(String strRawData) {
		mstrRawData = strRawData;
	}

	public String getHeader() {
		return getValue("HDR");
	}

	/**
	 * Field 1 of the comma list is the source. Any exception while parsing or indexing yields "".
	 */
	public String getHeaderSource() {
		try {
			ValueList header = new ValueList(",");
			header.parse(getValue("HDR"));
			return header.getValue(1);
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	public String getHeaderTarget() {
		try {
			ValueList header = new ValueList(",");
			header.parse(getValue("HDR"));
			return header.getValue(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	public String getHeaderOrigin() {
		try {
			ValueList head = new ValueList(",");
			head.parse(getValue("HDR"));
			return head.getValue(2);
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	public void setHeader(String strHeader) {
		addValue("HDR", strHeader);
	}

	/**
	 * The triple is kept in target, source, origin order, the positions the header getters read as
	 * 0, 1 and 2.
	 */
	public void setHeader(String strTarget, String strSource, String strOrigin) {
		ValueList header = new ValueList(",");
		header.addValue(strTarget);
		header.addValue(strSource);
		header.addValue(strOrigin);
		addValue("HDR", header.toString());
	}

	/**
	 * HDR is a single string, so changing one part means reading the other two and writing all
	 * three back.
	 */
	public void setHeaderSource(String strSource) {
		ValueList header = new ValueList(",");
		header.addValue(getHeaderTarget());
		header.addValue(strSource);
		header.addValue(getHeaderOrigin());
		addValue("HDR", header.toString());
	}

	public void setHeaderTarget(String strTarget) {
		ValueList header = new ValueList(",");
		header.addValue(strTarget);
		header.addValue(getHeaderSource());
		header.addValue(getHeaderOrigin());
		addValue("HDR", header.toString());
	}

	public void setHeaderOrigin(String strOrigin) {
		ValueList header = new ValueList(",");
		header.addValue(getHeaderTarget());
		header.addValue(getHeaderSource());
		header.addValue(strOrigin);
		addValue("HDR", header.toString());
	}

	public void parseXmlMsg(Node xmlNode) {
		parseXmlMsg(XmlReader.toString((Element)xmlNode));
	}

	/**
	 * Each level (service, method, body element) must be present, or the method returns and leaves
	 * the later fields as they were. DOM getAttribute gives "" for an attribute that is absent.
	 */
	public void parseXmlMsg(String strMsg) {
		XmlReader xmlReader = new XmlReader(strMsg);
		Node node;
		node = xmlReader.getNode("/service");
		if(node == null)
			return;
		mstrServiceId = ((Element)node).getAttribute("id");
		mstrServiceTarget = ((Element)node).getAttribute("target");
		mstrReplySubject = ((Element)node).getAttribute("replysubject");
		mstrServiceSource = ((Element)node).getAttribute("source");
		mstrUser = ((Element)node).getAttribute("user");
		mstrCustomKey = ((Element)node).getAttribute("customKey");
		node = xmlReader.getNode("/service/method");
		if(node == null)
			return;
		mstrCommand = ((Element)node).getAttribute("id");
		// The loop stops at the first element child of method (node type 1), which is taken as the
		// body. Text and comment nodes before it are passed over.
		for(node = xmlReader.getNode("/service/method").getFirstChild(); node != null && node.getNodeType() != 1; node = node.getNextSibling());
		if(node == null)
			return;
		setBodyTagName(node.getNodeName());
		// Only element children are serialized into the body text, and loose text inside the body
		// is dropped. A body with no children leaves mstrBodyText as it was.
		if(node.hasChildNodes())
		{
			Node subNode;
			StringBuffer subNodeText = new StringBuffer();
			for(subNode = node.getFirstChild(); subNode != null; subNode = subNode.getNextSibling())
				if(subNode.getNodeType() == Node.ELEMENT_NODE)
					subNodeText.append(XmlReader.toString((Element)subNode));
			mstrBodyText = subNodeText.toString();
		}
		NamedNodeMap map = node.getAttributes();
		// The attribute table is replaced, not merged, so values set before parsing are lost.
		mAttributeList = new LinkedHashMap();
		for(int i = 0; i < map.getLength(); i++)
			addValue(map.item(i).getNodeName(), map.item(i).getNodeValue());

		// The method searches the siblings after the body for the first CDATA section (node type
		// 4). If none is found, the raw data becomes null.
		do
		{
			node = node.getNextSibling();
			if(node == null)
			{
				mstrRawData = null;
				return;
			}
		} while(node.getNodeType() != 4);
		mstrRawData = node.getNodeValue();
	}

	/**
	 * Reads the command up to the first delimiter, then NAME=value pairs. For example, SET A=1
	 * B=(x y) gives command SET, A=1 and B=x y. An empty command, as when the message starts with
	 * the delimiter, returns with nothing changed.
	 */
	public void parseSimaxMsg(String strMsg) {
		StringBuffer strBuf = new StringBuffer();
		char msgBuf[] = strMsg.toCharArray();
		int i = 0;
		do
		{
			if(i >= msgBuf.length || msgBuf[i] == mchrDelimiter)
				break;
			strBuf.append(msgBuf[i]);
			i++;
		} while(true);
		if(strBuf.length() == 0)
			return;
		mstrCommand = strBuf.toString();
		i++;
		do
		{
			strBuf.setLength(0);
			for(; i < msgBuf.length; i++)
			{
				// A token that reaches a delimiter before any separator ends parsing at once, and
				// the raw data is left as it was.
				if(msgBuf[i] == mchrDelimiter)
					return;
				if(msgBuf[i] == mchrSeparator)
				{
					i++;
					break;
				}
				strBuf.append(msgBuf[i]);
			}

			// An empty name, the usual case once the input runs out, stores the whole message as
			// raw data and ends parsing.
			if(strBuf.length() == 0)
			{
				mstrRawData = strMsg;
				return;
			}
			String strName = strBuf.toString();
			char strEndChar[] = (char[])null;
			String groupChar = null;
			int j;
			for(j = 0; j < mnMaxGroupCharSize; j++)
				try
				{
					// The method tries prefixes of length 1 up to the longest start token, and the
					// first registered one wins. String.valueOf throws once the window passes the
					// end of the input, and that stops the search.
					groupChar = (String)mGroupChar.get(String.valueOf(msgBuf, i, j + 1));
					if(groupChar != null)
						break;
				}
				catch(Exception e)
				{
					break;
				}

			char groupEndChar;
			if(groupChar == null)
			{
				// If no group starts here, the value runs to the next delimiter, so it cannot
				// contain one.
				groupEndChar = mchrDelimiter;
			} else
			{
				strEndChar = groupChar.toCharArray();
				groupEndChar = strEndChar[0];
				i += j + 1;
			}
			String strValue;
			for(strBuf.setLength(0); i < msgBuf.length; i++)
			{
				if(msgBuf[i] != groupEndChar)
				{
					strBuf.append(msgBuf[i]);
					continue;
				}
				if(groupEndChar == mchrDelimiter)
				{
					i++;
					break;
				}
				int k;
				// The first end character is matched by the loop above, and this checks the rest
				// of the end token. On a full match, i moves past the token and one more
				// character, which is normally the following delimiter.
				for(k = 1; k < strEndChar.length && msgBuf[i + k] == strEndChar[k]; k++);
				if(k == strEndChar.length)
					i += strEndChar.length + 1;
				break;
			}

			// Values are trimmed, so spaces just inside a group are lost. For example, ( x )
			// becomes x.
			strValue = strBuf.toString().trim();
			addValue(strName, strValue);
			// Runs of delimiters between pairs are skipped, so A=1   B=2 parses like A=1 B=2.
			for(; i < msgBuf.length && msgBuf[i] == mchrDelimiter; i++);
		} while(true);
	}

	/**
	 * Attribute names come out upper-cased on the body element. tid is always "0", and _pid comes
	 * from this object's hashCode. preProcess="general" is added only when the target is empty.
	 */
	public String toXmlMsg() {
		XmlTextWriter writer = new XmlTextWriter();
		writer.startElement("service");
		writer.setAttribute("id", mstrServiceId);
		writer.setAttribute("target", mstrServiceTarget);
		writer.setAttribute("replysubject", mstrReplySubject);
		writer.setAttribute("tid", "0");
		writer.setAttribute("source", mstrServiceSource);
		writer.setAttribute("user", mstrUser);
		if(mstrCustomKey != null && mstrCustomKey.length() > 0)
			writer.setAttribute("customKey", mstrCustomKey);
		writer.setAttribute("_pid", String.valueOf(hashCode()));
		writer.startElement("method");
		writer.setAttribute("id", mstrCommand);
		if(mstrServiceTarget.equals(""))
			writer.setAttribute("preProcess", "general");
		writer.startElement(mstrBodyTagName);
		Iterator iter = mAttributeList.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			writer.setAttribute(entry.getKey().toString(), entry.getValue().toString());
		}

		writer.writeRaw(mstrBodyText);
		writer.endElement();
		// The CDATA is written after the body element closes but inside method. That is the
		// sibling position where parseXmlMsg looks for raw data.
		writer.writeCDATA(mstrRawData);
		writer.endElement();
		writer.endElement();
		return writer.toString();
	}

	/**
	 * Each value is wrapped in the default pair, and nothing inside the value is escaped. A value
	 * holding the end token, like a) in (a)), would cut the value short when parsed back.
	 */
	public String toSimaxMsg() {
		String simaxMsg = "";
		String startChar = mstrDefaultGroupChar[0];
		String endChar = mstrDefaultGroupChar[1];
		simaxMsg = (new StringBuilder(String.valueOf(simaxMsg))).append(mstrCommand).toString();
		for(Iterator iter = mAttributeList.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			simaxMsg = (new StringBuilder(String.valueOf(simaxMsg))).append(mchrDelimiter).append(entry.getKey().toString()).append(mchrSeparator).append(startChar).append(entry.getValue().toString()).append(endChar).toString();
		}

		return simaxMsg;
	}

	/**
	 * The copy uses the upper-cased names as keys.
	 */
	public Properties toProperties() {
		Properties prop = new Properties();
		for(Iterator iter = mAttributeList.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			prop.put(entry.getKey(), entry.getValue());
		}

		return prop;
	}

	/**
	 * The attribute and group tables are copied, so adding or removing values on the clone leaves
	 * the original as it was. The strings are shared, which is harmless because they can't change.
	 */
	@Override
	public Object clone() {
		ServerMessage obj = null;
		try
		{
			obj = (ServerMessage)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			return null;
		}
		obj.mAttributeList = (LinkedHashMap)mAttributeList.clone();
		obj.mGroupChar = (LinkedHashMap)mGroupChar.clone();
		return obj;
	}
}
