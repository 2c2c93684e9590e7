package PrireDex.PeakPerformance.API;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object form of a framework message. The text is the message XML
 * <service id target source tid _pid user customKey mid ...><method id preProcess reply>...</method></service>;
 * parseHeader() reads the routing header from it once, parseData() adds the service and method attributes to the
 * named data values. Travels Java-serialized between frameworks and is cloned per model.
 */
public abstract class AbstractObjectMessage implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	/**
	 * One name="value" pair, with optional whitespace around '='. Names may use letters, digits,
	 * '_', '.', ':' and '-'. Values are double-quoted and cannot hold a raw quote.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("\\s*([\\w.:-]+)\\s*=\\s*\"([^\"]*)\"");

	private String message = null;
	private String rawData = null;
	private boolean headerParsed = false;
	private String serviceID = null;
	private String target = null;
	private String source = null;
	private String methodID = null;
	private String preProcess = null;
	private String user = null;
	private String customKey = null;
	private String pid = null;
	private String mid = null;
	private int tid = 0;
	private boolean reply = false;
	private HashMap<String, String> data = new HashMap<String, String>();
	private RequiredContextService requiredContextService = null;

	public Object clone()
	{
		try
		{
			// super.clone() is shallow: the strings and requiredContextService are shared. Only
			// data gets its own map, so a put on a clone never reaches the original.
			AbstractObjectMessage l_clone = (AbstractObjectMessage) super.clone();
			l_clone.data = new HashMap<String, String>(data);
			return l_clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Reads the routing header from the message text; later calls keep what was read or set since. */
	public void parseHeader()
	{
		// Header fields stay as first read, including any setter changes since; setMessage and
		// setRawData clear the flag so that the next call reads again.
		if (headerParsed)
		{
			return;
		}
		String l_text = getMessage();
		// Null text gives empty maps, so every header field becomes "" and tid becomes 0.
		Map<String, String> l_service = readTag(l_text, "service");
		Map<String, String> l_method = readTag(l_text, "method");
		serviceID = value(l_service, "id");
		target = value(l_service, "target");
		source = value(l_service, "source");
		user = value(l_service, "user");
		customKey = value(l_service, "customKey");
		pid = value(l_service, "_pid");
		// tmid is used only when there is no mid attribute; an empty mid="" is kept as "".
		mid = l_service.containsKey("mid") ? l_service.get("mid") : value(l_service, "tmid");
		try
		{
			// A missing tid yields "", which fails to parse, so tid becomes 0, as it does for any
			// non-number. " 12 " gives 12.
			tid = Integer.parseInt(value(l_service, "tid").trim());
		}
		catch (NumberFormatException e)
		{
			tid = 0;
		}
		methodID = value(l_method, "id");
		// preProcess wins; the lower-case preprocess attribute is the fallback.
		preProcess = l_method.containsKey("preProcess") ? l_method.get("preProcess") : value(l_method, "preprocess");
		// Only exactly "Y" counts; "y" or an absent attribute gives false.
		reply = "Y".equals(l_method.get("reply"));
		headerParsed = true;
	}

	/** Adds the attributes of the service and method elements to the named values (values already set stay). */
	public void parseData()
	{
		String l_text = getMessage();
		for (String l_tag : new String[] { "service", "method" })
		{
			for (Map.Entry<String, String> l_entry : readTag(l_text, l_tag).entrySet())
			{
				// Existing non-null values win. The service element is read first, so data "id"
				// holds the service id, not the method id.
				if (data.get(l_entry.getKey()) == null)
				{
					data.put(l_entry.getKey(), l_entry.getValue());
				}
			}
		}
	}

	private static String value(Map<String, String> p_tag, String p_name)
	{
		String l_value = p_tag.get(p_name);
		return l_value == null ? "" : l_value;
	}

	// attributes of the first <p_name ...> element of the text
	private static Map<String, String> readTag(String p_text, String p_name)
	{
		HashMap<String, String> l_result = new HashMap<String, String>();
		int l_start = p_text == null ? -1 : p_text.indexOf("<" + p_name);
		while (l_start != -1)
		{
			int l_end = l_start + p_name.length() + 1;
			// The name must be followed by whitespace, '>' or '/'. In "<methodList><method
			// id=\"A\"/>", the first hit is rejected and the search goes on past it.
			if (l_end < p_text.length() && (Character.isWhitespace(p_text.charAt(l_end)) || p_text.charAt(l_end) == '>' || p_text.charAt(l_end) == '/'))
			{
				Matcher l_matcher = ATTRIBUTE.matcher(p_text);
				l_matcher.region(l_end, p_text.length());
				// lookingAt anchors each match at the region start, so reading stops at the first
				// non-attribute, such as '>' or '/'.
				while (l_matcher.lookingAt())
				{
					// &amp; is replaced last, so "&amp;lt;" becomes "&lt;", not "<".
					l_result.put(l_matcher.group(1), l_matcher.group(2).replace("&quot;", "\"").replace("&apos;", "'")
							.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
					l_matcher.region(l_matcher.end(), p_text.length());
				}
				// Only the first matching element is read.
				break;
			}
			l_start = p_text.indexOf("<" + p_name, l_end);
		}
		return l_result;
	}

	public String getMessage()
	{
		// The message text is preferred over the raw data; getRawData prefers the other way round.
		return message != null ? message : rawData;
	}

	public void setMessage(String p_message)
	{
		message = p_message;
		headerParsed = false;
	}

	/** Sets a named value, e.g. SCHEDULER_TIME. */
	public void setMessage(String p_name, String p_value)
	{
		// This overload sets a data value, not the text, and does not reset the header.
		data.put(p_name, p_value);
	}

	public String getRawData()
	{
		return rawData != null ? rawData : message;
	}

	public void setRawData(String p_rawData)
	{
		rawData = p_rawData;
		headerParsed = false;
	}

	/**
	 * Length in chars, 0 when there is no text.
	 */
	public int getMessageSize()
	{
		String l_text = getMessage();
		return l_text == null ? 0 : l_text.length();
	}

	public String getServiceID()
	{
		return serviceID;
	}

	public void setServiceID(String p_id)
	{
		serviceID = p_id;
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String p_target)
	{
		target = p_target;
	}

	public String getSource()
	{
		return source;
	}

	public String getMethodID()
	{
		return methodID;
	}

	public String getPreProcess()
	{
		return preProcess;
	}

	public String getUser()
	{
		return user;
	}

	public String getCustomKey()
	{
		return customKey;
	}

	public String getPid()
	{
		return pid;
	}

	public int getTid()
	{
		return tid;
	}

	public String getMid()
	{
		return mid;
	}

	public boolean isReply()
	{
		return reply;
	}

	public String getData(String p_key)
	{
		return data.get(p_key);
	}

	public void setData(String p_key, String p_value)
	{
		data.put(p_key, p_value);
	}

	public void setConnectivityType(String p_type)
	{
		data.put("connectivityType", p_type);
	}

	public void setBaseModelName(String p_name)
	{
		data.put("baseModelName", p_name);
	}

	public void setConfigModelName(String p_name)
	{
		data.put("configModelName", p_name);
	}

	public void setErrorCode(int p_code)
	{
		data.put("errorCode", String.valueOf(p_code));
	}

	public void setErrorMessage(String p_message)
	{
		data.put("errorMessage", p_message);
	}

	/** Further context service the message is routed to; null routes it to the applications. */
	public RequiredContextService getRequiredContextService()
	{
		return requiredContextService;
	}

	public void setRequiredContextService(RequiredContextService p_service)
	{
		requiredContextService = p_service;
	}
}
