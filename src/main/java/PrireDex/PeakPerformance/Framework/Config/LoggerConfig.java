/*
 * Turns a logger's settings, taken from the attributes of an XML element or from the properties of
 * a GeneralConfig, into typed fields: file size in bytes, rotation mode, log level, buffer count,
 * charset and others. The two-argument parse copies each raw attribute into the GeneralConfig
 * under an upper-case key and then converts it. initialize reads those same keys back and converts
 * them with the same private trans methods. Each trans method falls back to a default on empty or
 * bad input. configText keeps an XML rendering of the settings, returned by getConfigText.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.io.File;
import java.nio.charset.Charset;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoggerConfig extends AbstractConfigInfo {
	private String logDirectory = null;
	private long fileSize = -1;
	private short fileMode = PeakPerformanceConfig.DAILY;
	private int messageLength = -1;
	private short mode = PeakPerformanceConfig.LV0;
	private int maintenanceDay = -1;
    private short startMode = PeakPerformanceConfig.OVERWRITE;
	private boolean exclusive = false;
	private boolean debugMode = false;
	/**
	 * Set by parse to the source element's XML and by initialize to a rebuilt Logger element.
	 */
	private String configText = "";
	private int logBufferCount = -1;
	private Charset logEncoding = null;
	
	
	public LoggerConfig(String p_name) {
		super(p_name);
	}

	/**
	 * This single-node overload reads nothing and returns null; the two-argument overload below
	 * does the reading.
	 */
	@Override
	public GeneralConfig parse(Node node) {
		return null;
	}
	
	
	
	/**
	 * Each raw attribute text is stored in the GeneralConfig before conversion, so the properties
	 * hold the text as written while the fields hold converted values. The directory is stored as
	 * written here, with no placeholder expansion; only initialize runs logDirectoryParser.
	 */
	public void parse(org.w3c.dom.Node p_node, GeneralConfig p_generalConfig) {	
		
		this.setGeneralConfig(p_generalConfig);
		String l_fileSize = null;
		String l_fileMode = null;
		String l_mode = null;
		String l_maintenanceDay = null;
		String l_messageLength = null;
		String l_startMode = null;
		String l_exclusive = null;
		String l_logBufferCount = null;
		String l_logEncoding = null;

		// The cast requires p_node to be an Element, otherwise a ClassCastException ends the
		// parse.
		configText = XmlReader.toString((Element) p_node);
		
		logDirectory = reader.getAttribute(p_node, "logDirectory");
		p_generalConfig.setProperty("DIRECTORY", logDirectory);

		l_fileSize = reader.getAttribute(p_node, "fileSize");
		p_generalConfig.setProperty("FILE_SIZE", l_fileSize);
		transFileSize(l_fileSize);

		l_fileMode = reader.getAttribute(p_node, "fileMode");
		p_generalConfig.setProperty("FILE_MODE", l_fileMode);
		transFileMode(l_fileMode);

		l_mode = reader.getAttribute(p_node, "mode");
		p_generalConfig.setProperty("MODE", l_mode);
		transMode(l_mode);

		l_maintenanceDay = reader.getAttribute(p_node, "maintenanceDay");
		p_generalConfig.setProperty("MAINTENANCE_DAY", l_maintenanceDay);
		transMaintenanceDay(l_maintenanceDay);

		l_messageLength = reader.getAttribute(p_node, "messageLength");
		p_generalConfig.setProperty("MESSAGE_LENGTH", l_messageLength);
		transMessageLength(l_messageLength);

		l_startMode = reader.getAttribute(p_node, "startMode");
		p_generalConfig.setProperty("START_MODE", l_startMode);
		transStartMode(l_startMode);
		
		l_exclusive = reader.getAttribute(p_node, "exclusive");
		p_generalConfig.setProperty("EXCLUSIVE", l_exclusive);
		transExclusive(l_exclusive);
		
		l_logBufferCount = reader.getAttribute(p_node, "logBufferCount");
		p_generalConfig.setProperty("BUFFER_COUNT", l_logBufferCount);
		transLogBufferCount(l_logBufferCount);
		
		l_logEncoding = reader.getAttribute(p_node, "encoding");
		p_generalConfig.setProperty("ENCODING", l_logEncoding);
		transLogEncoding(l_logEncoding);
		
	}	
	
	/**
	 * Null, empty, non-numeric, zero or negative text all fall back to the default from the
	 * PeakPerformanceConfig singleton; e.g. "0" or "x" gives that default, "8" gives 8.
	 */
	private void transLogBufferCount(String p_logBufferCount){
		if (p_logBufferCount == null || p_logBufferCount.equals("")) {
			logBufferCount = PeakPerformanceConfig.getInstance().getDefaultLogBufferCount();
		} else {
			try {
				logBufferCount = Integer.parseInt(p_logBufferCount);
				if(logBufferCount <= 0){
					logBufferCount = PeakPerformanceConfig.getInstance().getDefaultLogBufferCount();
				}
			} catch (Exception e) {
				logBufferCount = PeakPerformanceConfig.getInstance().getDefaultLogBufferCount();
			}
		}
	}
	
	/**
	 * Charset.forName throws for null, an illegal name or an unsupported charset, and each case
	 * falls back to the platform default charset.
	 */
	private void transLogEncoding(String p_logEncoding){
		try {
			logEncoding = Charset.forName(p_logEncoding);
		} catch (Exception e) {
			logEncoding = Charset.defaultCharset();
		}
	}
	
	/**
	 * "4K" becomes 4 * 1024 = 4096, and a bare number is used as is. A parse failure keeps the
	 * previous value; afterwards 0 or anything below -1 becomes 1024, so "-5" gives 1024 while -1
	 * passes through.
	 */
	private void transMessageLength(String p_messageLength) {
		if (p_messageLength != null && !p_messageLength.equals("")) {
			p_messageLength = p_messageLength.toUpperCase();
			try {
				if (p_messageLength.endsWith("K") || p_messageLength.endsWith("k")) {
					messageLength = Integer.parseInt(p_messageLength.substring(0, p_messageLength.length() - 1));
					messageLength = messageLength * 1024;
				} else {
					messageLength = Integer.parseInt(p_messageLength);
				}
			} catch (Exception e) {
			}
		}
		if (messageLength <= -2 || messageLength == 0) {
			messageLength = 1024;// default messagelength
		}
	}

	/**
	 * Case-insensitive: DEBUG gives LV2, DEVELOP LV3, TRACE LV4, and any other text or a missing
	 * value LV0.
	 */
	private void transMode(String p_mode) {
		if (p_mode != null && !p_mode.equals("")) {
			p_mode = p_mode.toUpperCase();
			if (p_mode.equals("DEBUG")) {
				mode = PeakPerformanceConfig.LV2;
			}else if (p_mode.equals("DEVELOP")) { 
				mode = PeakPerformanceConfig.LV3;
			}else if (p_mode.equals("TRACE")) { 
				mode = PeakPerformanceConfig.LV4;
			} else {
				mode = PeakPerformanceConfig.LV0;
			}
		} else {
			mode = PeakPerformanceConfig.LV0; // default logger mode
		}
	}

	/**
	 * Only APPEND, in any case, selects append; anything else gives OVERWRITE.
	 */
	private void transStartMode(String p_start) {
		if (p_start != null && !p_start.equals("")) {
			p_start = p_start.toUpperCase();
			if (p_start.equals("APPEND")) {
				startMode = PeakPerformanceConfig.APPEND;
			} else {
				startMode = PeakPerformanceConfig.OVERWRITE;
			}
		} else {
			startMode = PeakPerformanceConfig.OVERWRITE; // default start mode
		}
	}

	/**
	 * A parse failure keeps the previous value, then zero or below becomes -1; e.g. "7" gives 7,
	 * "0" gives -1.
	 */
	private void transMaintenanceDay(String p_maintenanceDay) {
		if (p_maintenanceDay != null && !p_maintenanceDay.equals("")) {
			try {
				maintenanceDay = Integer.parseInt(p_maintenanceDay);
			} catch (Exception e) {
			}
		}
		if (maintenanceDay <= 0) {
			maintenanceDay = -1;
		}
	}
	/**
	 * Converts an optional M or K suffix to bytes: "5M" is 5 * 1024 * 1024 = 5242880, "512K" is
	 * 524288, a bare number is bytes. Unparseable text keeps the previous value; then 0 or
	 * anything below -2 becomes the 10 MB default of 10485760, while -1 and -2 pass through.
	 */
	private void transFileSize(String p_fileSize) {
		if (p_fileSize != null && !p_fileSize.equals("")) {
			p_fileSize = p_fileSize.toUpperCase();
			try {
				if (p_fileSize.endsWith("M") || p_fileSize.endsWith("m")) {
					fileSize = Long.parseLong(p_fileSize.substring(0, p_fileSize.length() - 1));
					fileSize = fileSize * 1024 * 1024;
				} else if (p_fileSize.endsWith("K") || p_fileSize.endsWith("k")) {
					fileSize = Long.parseLong(p_fileSize.substring(0, p_fileSize.length() - 1));
					fileSize = fileSize * 1024;
				} else {
					fileSize = Long.parseLong(p_fileSize);
				}
			} catch (Exception e) {
			}
		}
		if ( fileSize < -2 || fileSize == 0) {
			fileSize = 10 * 1024L * 1024L;// default 10MB
		}
	}

	/**
	 * Only HOURLY, in any case, selects hourly; everything else gives DAILY.
	 */
	private void transFileMode(String p_fileMode) {
		if (p_fileMode != null && !p_fileMode.equals("")) {
			p_fileMode = p_fileMode.toUpperCase();
			if (p_fileMode.equals("HOURLY")) {
				fileMode = PeakPerformanceConfig.HOURLY;
			} else {
				fileMode = PeakPerformanceConfig.DAILY;
			}
		} else {
			fileMode = PeakPerformanceConfig.DAILY;// default daily
		}
	}
	
	/**
	 * True only for YES in any case.
	 */
	private void transExclusive(String p_exclusive){
		if (p_exclusive != null && !p_exclusive.equals("")) {
			if(p_exclusive.equalsIgnoreCase("YES")){
				exclusive = true;
			}else{
				exclusive = false;
			}
		} else{
			exclusive = false;
		}
	}
	
	/**
	 * The value is trimmed first, so " true " counts as true.
	 */
	private void transDebugMode(String debugMode){
		if(debugMode != null && !"".equals(debugMode.trim())){
			if("TRUE".equalsIgnoreCase(debugMode.trim())){
				this.debugMode = true;
			}else{
				this.debugMode = false;
			}
		}else{
			this.debugMode = false;
		}
	}
	/**
	 * Each numeric getter tries to parse the inherited get value for its key and, on success,
	 * overwrites the field; if that fails, e.g. for "HOURLY", the converted field is returned
	 * unchanged.
	 */
	public short getFileMode() {
		try {
			fileMode = Short.parseShort(get("FILE_MODE"));
		} catch (Exception e) {

		}
		return fileMode;
	}
	/**
	 * A stored text like "10M" fails Long.parseLong, so the byte count from transFileSize is
	 * returned.
	 */
	public long getFileSize() {
		try {
			fileSize = Long.parseLong(get("FILE_SIZE"));
		} catch (Exception e) {

		}
		return fileSize;
	}
	public String getLogDirectory() {
		return logDirectory;
	}
	public int getMaintenanceDay() {
		try {
			maintenanceDay = Integer.parseInt(get("MAINTENANCE_DAY"));
		} catch (Exception e) {

		}
		return maintenanceDay;
	}
	
	public int getMessageLength() {
		try {
			messageLength = Integer.parseInt(get("MESSAGE_LENGTH"));
		} catch (Exception e) {

		}
		return messageLength;
	}
	
	public short getMode() {
		try {
			mode = Short.parseShort(get("MODE"));
		} catch (Exception e) {

		}
		return mode;
	}
	
	void setFileMode(short s) {
		this.fileMode = s;
	}
	
	/**
	 * Case-sensitive: only the exact text HOURLY selects hourly, and null or empty leaves the mode
	 * untouched.
	 */
	void setFileMode(String p_fileMode) {
		if (p_fileMode != null && !p_fileMode.equals("")) {
			if (p_fileMode.equals("HOURLY")){
				setFileMode(PeakPerformanceConfig.HOURLY);
			}else{
				setFileMode(PeakPerformanceConfig.DAILY);
			}
		}
	}
	
	/**
	 * Positive sizes are capped at 512 MB, i.e. 536870912 bytes; -1 is stored as is.
	 */
	void setFileSize(long p_fileSize) {
		
		if (p_fileSize > 0) {
			if (p_fileSize > (512 * 1024L * 1024L)) {// max
				// 512MB
				fileSize = (512 * 1024L * 1024L);
			} else {
				fileSize = p_fileSize;
			}
		} else if (p_fileSize == -1) {
			fileSize = -1;
		} else {
			p_fileSize = (512 * 1024L * 1024L);
		}
	}
	
	/**
	 * "2K" gives 2048 and "3000" gives 3000. When the number fails to parse, size stays 10 and the
	 * multiplier becomes 1 MB, so "xM" yields 10485760 before the long setter applies its cap.
	 */
	void setFileSize(String p_fileSize) {
		if (p_fileSize != null && !p_fileSize.equals("")) {
			long size = 10, multiple = 1024 * 1024L;
			String tmpSize = "";
			if (p_fileSize.endsWith("M") || p_fileSize.endsWith("m")) {
				tmpSize = p_fileSize.substring(0, p_fileSize.length() - 1);
				multiple = 1024 * 1024;
			} else if (p_fileSize.endsWith("K") || p_fileSize.endsWith("k")) {
				tmpSize = p_fileSize.substring(0, p_fileSize.length() - 1);
				multiple = 1024;
			} else{
				tmpSize = p_fileSize;
				multiple = 1;
			}
			try {
				size = Long.parseLong(tmpSize);
			} catch (Exception e) {
				multiple = 1024 * 1024;
			}
			setFileSize(size * multiple);
		}
	}
	
	/**
	 * Ensures a trailing File.separator, e.g. "logs" becomes "logs/" where the separator is a
	 * slash; null or empty is ignored.
	 */
	void setLogDirectory(String p_logDirectory) {
		if (p_logDirectory != null && !p_logDirectory.equals("")) {
			if (!p_logDirectory.endsWith(File.separator)) {
				logDirectory = p_logDirectory + File.separator;
			} else {
				logDirectory = p_logDirectory;
			}
		}
	}
	
	void setMaintenanceDay(String p_maintenanceDay) {
		try {
			maintenanceDay = Integer.parseInt(p_maintenanceDay);
		} catch (Exception e) {
		}
	}
	
	void setMaintenanceDay(int p_maintenanceDay) {
		maintenanceDay = p_maintenanceDay;
	}
	
	/**
	 * Positive lengths are capped at 100 * 1024 = 102400; zero or negative input is ignored.
	 */
	void setMessageLength(int p_messageLength) {
		if (p_messageLength > 0) {
			if (p_messageLength > (100 * 1024)) {// max 100KB
				messageLength = (100 * 1024);
			} else {
				messageLength = p_messageLength;
			}
		}
	}
	
	/**
	 * "50K" gives 51200, and "200K" gives 204800, which the int setter caps to 102400. On a parse
	 * failure size keeps 1024 and the multiplier resets to 1, so bad text yields 1024.
	 */
	void setMessageLength(String p_messageLength) {
		if (p_messageLength != null && !p_messageLength.equals("")) {
			int multiple = 1 , size = 1024;
			String tmpSize = "";
			if (p_messageLength.endsWith("K") || p_messageLength.endsWith("k")) {
				tmpSize = p_messageLength.substring(0, p_messageLength.length() - 1);
				multiple = 1024;
			} else{
				tmpSize = p_messageLength;
			}
			try {
				size = Integer.parseInt(tmpSize);
			} catch (Exception e) {
				multiple = 1;
			}
			setMessageLength( size * multiple);
		}
	}
	
	void setMode(short p_mode) {
		this.mode = p_mode;
	}
	
	/**
	 * Case-sensitive: exact DEBUG maps to LV4 here, unlike transMode; other non-empty text gives
	 * LV0.
	 */
	void setMode(String p_mode) {
		if (p_mode != null && !p_mode.equals("")) {
			if (p_mode.equals("DEBUG"))
				mode = PeakPerformanceConfig.LV4;
			else
				mode = PeakPerformanceConfig.LV0;
		}
	}

    public short getStartMode() {
        return startMode;
    }

    void setStartMode(short p_start) {
        this.startMode = p_start;
    }

	public boolean getExclusive() {
		return exclusive;
	}

	void setExclusive(boolean p_exclusive) {
		this.exclusive = p_exclusive;
	}

	public String getConfigText() {
		return configText;
	}

	public int getLogBufferCount() {
		return logBufferCount;
	}

	public Charset getEncoding() {
		return logEncoding;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
	
	/**
	 * Reads the keys parse writes, plus DEBUG, and converts them with the same trans methods. The
	 * directory alone goes through logDirectoryParser to expand a {FID} or {MID} placeholder.
	 */
	@Override
	public void initialize(GeneralConfig p_generalConfig) {

		String 
		l_fileSize = null,
		l_fileMode = null, 
		l_mode = null,
		l_maintenanceDay = null,
		l_messageLength = null,
		l_startMode = null,
		l_exclusive = null,
		l_logBufferCount = null,
		l_logEncoding = null;
		
		this.setGeneralConfig(p_generalConfig);
		
		logDirectory = logDirectoryParser(p_generalConfig.getProperty(
				"DIRECTORY"));
		
		String debugMode = null;

		l_fileSize = p_generalConfig.getProperty("FILE_SIZE");
		transFileSize(l_fileSize);

		l_fileMode = p_generalConfig.getProperty("FILE_MODE");
		transFileMode(l_fileMode);

		l_mode = p_generalConfig.getProperty("MODE");
		transMode(l_mode);

		l_maintenanceDay = p_generalConfig.getProperty("MAINTENANCE_DAY");
		transMaintenanceDay(l_maintenanceDay);

		l_messageLength = p_generalConfig.getProperty("MESSAGE_LENGTH");
		transMessageLength(l_messageLength);

		l_startMode = p_generalConfig.getProperty("START_MODE");
		transStartMode(l_startMode);
		
		l_exclusive = p_generalConfig.getProperty("EXCLUSIVE");
		transExclusive(l_exclusive);
		
		l_logBufferCount = p_generalConfig.getProperty("BUFFER_COUNT");
		transLogBufferCount(l_logBufferCount);
		
		l_logEncoding = p_generalConfig.getProperty("ENCODING");
		transLogEncoding(l_logEncoding);
		
		debugMode = p_generalConfig.getProperty("DEBUG");
		transDebugMode(debugMode);

		// Rebuilt from the raw property strings, not the converted values, except logDirectory,
		// which holds the expanded path.
		XmlTextWriter l_writer = new XmlTextWriter();
		
		l_writer.startElement("Logger");
		l_writer.setAttribute("name", this.name);
		l_writer.setAttribute("logDirectory", this.logDirectory);
		l_writer.setAttribute("fileSize", l_fileSize);
		l_writer.setAttribute("fileMode", l_fileMode);
		l_writer.setAttribute("messageLength", l_messageLength);
		l_writer.setAttribute("mode", l_mode);
		l_writer.setAttribute("maintenanceDay", l_maintenanceDay);
		l_writer.setAttribute("startMode", l_startMode);
		l_writer.setAttribute("exclusive", l_exclusive);
		l_writer.setAttribute("logBufferCount", l_logBufferCount);
		l_writer.setAttribute("encoding", l_logEncoding);
		l_writer.setAttribute("debugMode", debugMode);
		l_writer.endElement();
		
		this.configText = l_writer.toString();

	}


	/**
	 * Expands the first braced placeholder whose content, once ASCII and full-width spaces are
	 * removed, is FID or MID in any case, into the lowercased system property of that name. It
	 * then recurses for further placeholders. With FID set to A1 and MID to M2, "/log/{ fid
	 * }/{MID}" becomes "/log/a1/{MID}" and then "/log/a1/m2". Blank input gives null, and input
	 * lacking either brace is returned unchanged.
	 */
	public static synchronized String logDirectoryParser(String logDirectory) {

		if (logDirectory == null || "".equals(logDirectory.trim())) {
			return null;
		}

		String parsedDir = null;

		String subString = null;
		String replacedSubString = null;
		int paramStartIdx = -1;
		int paramEndIdx =-1;

		try {
			paramStartIdx = logDirectory.indexOf("{");
			paramEndIdx = logDirectory.indexOf("}");
			if (paramStartIdx == -1 || paramEndIdx == -1) {
				return logDirectory;
			}
			
			subString = logDirectory.substring(paramStartIdx, paramEndIdx + 1);

			replacedSubString = subString.replaceAll("\\s", "");
			// also strip full-width blanks
			replacedSubString = replacedSubString.replaceAll("\u3000", "");

			if ("{FID}".equalsIgnoreCase(replacedSubString)) {
				// String.replace swaps every occurrence of the exact braced text, spaces included.
				parsedDir = logDirectory.replace(subString,System.getProperty("FID").toLowerCase());
			} else if ("{MID}".equalsIgnoreCase(replacedSubString)){
				parsedDir = logDirectory.replace(subString,System.getProperty("MID").toLowerCase());
			}
			
			// resolve any further placeholders recursively
			String subParsedDir = logDirectoryParser(parsedDir);
			if (!subParsedDir.equals(parsedDir)) {
				parsedDir = subParsedDir;
			}
			
		} catch (Exception e) {
			// Any exception returns the input as given. This includes a missing system property
			// making toLowerCase fail, and a placeholder that is neither FID nor MID, where
			// parsedDir stays null and the equals call throws.
			parsedDir = logDirectory;
		}
		
		return parsedDir;
	}	
	
}
