package PrireDex.PeakPerformance.FWG.Parser;

import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * Turns a received PRIREDEX-MESSAGE XML string into an FWGReceiveMessage. When the XML cannot be
 * read, it scans the raw text for tags instead. The result is null whenever COMMAND or TYPE cannot
 * be obtained.
 */
public class FWGMessageParser {
	/**
	 * 수신 메시지의 root 태그명.
	 */
	public final static String PROTOCOL_TAG_ROOT = "PRIREDEX-MESSAGE";
	/**
	 * 수신 메시지의 header 태그명.
	 */
	public final static String PROTOCOL_TAG_HEADER = "HEADER";
	/**
	 * 수신 메시지의 송신 시스템을 나타내는 ID 태그명.
	 */
	public final static String PROTOCOL_TAG_SID = "SID";
	/**
	 * 수신 메시지의 목적지 시스템을 나타내는 ID 태그명.
	 */
	public final static String PROTOCOL_TAG_DID = "DID";
	/**
	 * 수신 메시지에서 태그명 COMMAND의 입력값을 추출하기 위한  COMMAND 태그명.
	 */
	public final static String PROTOCOL_TAG_COMMAND = "COMMAND";
	/**
	 * 수신 메시지에서 태그명 MESSAGETYPE의 입력값을 추출하기 위한 MESSAGETYPE 태그명.
	 */
	public final static String PROTOCOL_TAG_MESSAGETYPE = "MESSAGETYPE";
	/**
	 * 수신 메시지의 메시지 구분을 나타내는 TYPE 태그명.
	 */
	public final static String PROTOCOL_TAG_TYPE = "TYPE";
	/**
	 * 수신 메시지의 메시지 키값을 나타내는 INDEX 태그명.
	 */
	public final static String PROTOCOL_TAG_INDEX = "INDEX";
	/**
	 * 수신 메시지의 데이터 길이를 나타내는 LENGTH 태그명.
	 */
	public final static String PROTOCOL_TAG_LENGTH = "LENGTH";
	/**
	 * 수신 메시지의 시간를 나타내는 TIME 태그명.
	 */
	public final static String PROTOCOL_TAG_TIME = "TIME";
	/**
	 * 수신 메시지의 데이터를 나타내는 DATA 태그명.
	 */
	public final static String PROTOCOL_TAG_DATA = "DATA";
	
	/**
	 * 수신 메시지의 TIME 데이터 패턴
	 */
	public final static String RCV_MSG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * 수신 메시지의 메시지 시스템 번호.
	 */
	public final static short PROTOCOL_TAG_SID_NUM = 1;
	/**
	 * 수신 메시지의 목적지 시스템 번호.
	 */
	public final static short PROTOCOL_TAG_DID_NUM = 2;
	/**
	 * 수신 메시지의 메시지 구분 번호.
	 */
	public final static short PROTOCOL_TAG_MESSAGETYPE_NUM = 3;
	/**
	 * 수신 메시지의 메시지 Key값 번호.
	 */
	public final static short PROTOCOL_TAG_INDEX_NUM = 4;
	/**
	 * 수신 메시지의 문자열 길이 번호.
	 */
	public final static short PROTOCOL_TAG_LENGTH_NUM = 5;
	/**
	 * 수신 메시지의 시간 번호.
	 */
	public final static short PROTOCOL_TAG_TIME_NUM = 6;
	/**
	 * 수신 메시지의 Data 번호.
	 */
	public final static short PROTOCOL_TAG_DATA_NUM = 7;
	
	/**
	 * Root Path
	 */
	private final static String ROOT_PATH = "/" + PROTOCOL_TAG_ROOT;
	/**
	 * Header Path
	 */
	private final static String HEADER_PATH = ROOT_PATH + "/" + PROTOCOL_TAG_HEADER + "/";
	/**
	 * Data Path
	 */
	private final static String DATA_PATH = ROOT_PATH + "/" + PROTOCOL_TAG_DATA;
	/**
	 * 클래스 명.
	 */
	private final static String CLASSNAME = FWGMessageParser.class.getSimpleName();
	
	/**
	 * Header Tag Type
	 */
	private enum brokenOptionTag {
		/**
		 * Optional tags scanned by parseBrokenMessage once COMMAND and TYPE are found; the
		 * declaration order is the scan order.
		 */
		SID(PROTOCOL_TAG_SID_NUM, PROTOCOL_TAG_SID),
		DID(PROTOCOL_TAG_DID_NUM, PROTOCOL_TAG_DID),
		MESSAGETYPE(PROTOCOL_TAG_MESSAGETYPE_NUM, PROTOCOL_TAG_MESSAGETYPE),
		INDEX(PROTOCOL_TAG_INDEX_NUM, PROTOCOL_TAG_INDEX),
		LENGTH(PROTOCOL_TAG_LENGTH_NUM, PROTOCOL_TAG_LENGTH),
		TIME(PROTOCOL_TAG_TIME_NUM, PROTOCOL_TAG_TIME),
		DATA(PROTOCOL_TAG_DATA_NUM, PROTOCOL_TAG_DATA);
		
		private int numValue;
		private String strValue;
		
		brokenOptionTag(int numValue, String strValue) {
			this.numValue = numValue;
			this.strValue = strValue;
		}
		
		public int getNumValue() {
			return this.numValue;
		}
		
		public String getStrValue() {
			return this.strValue;
		}
		
		public String toString() {
			return getStrValue();
		}
	}
	
	/*
	 * 수신 메시지의 TIME 데이터 패턴
	 */
	private String timeFormat = RCV_MSG_TIME_FORMAT;
	
	/**
	 * 생성자
	 * 
	 * @param timeFormat
	 */
	public FWGMessageParser(String timeFormat) {
		// A null format keeps RCV_MSG_TIME_FORMAT.
		if(timeFormat != null)
			this.timeFormat = timeFormat;
	}
	
	/**
	 * 수신된 메시지 분석.
	 * 
	 * @param message 수신 메시지.
	 * @return FWGReceiveMessage 파싱된 메시지 정보.
	 */
	public FWGReceiveMessage parse(String message) {
		XmlReader reader = null;
		FWGReceiveMessage rcvMsgObj = null;
		
		if(message != null) {
			try {
				reader = new XmlReader(message);
				
				// A missing root tag is handled like malformed XML and falls to the
				// string-scanning fallback.
				Node rootNode = reader.getNode(ROOT_PATH);
				if(rootNode == null)
					throw new Exception("Not exist root tag " + PROTOCOL_TAG_ROOT);
			} catch(Exception e) {
				/*
				 * Xml 파싱에러 시 방어로직 추가하여 일부 태그값을 조회할 수 있도록 처리함.
				 */
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because message is not well-formed. Message : " + message,
						(short) 10);
				
				// Every message from this fallback is marked broken.
				rcvMsgObj = parseBrokenMessage(message);
				
				if(rcvMsgObj == null) {
					/*
					 * 일부 태그 파싱이 실패한 경우임. 따라서 전송 객체 null 설정하고 메시지 정보 반환.
					 */
					Trace.writeLog(CLASSNAME, "Parse", "Fail to broken message parsing. Because fail to get tag <" + PROTOCOL_TAG_COMMAND + "> or <" + PROTOCOL_TAG_TYPE + "> in message. Therefore response send impossible.",
							(short) 10);
				} else {
					/*
					 * Time 설정.
					 */
					rcvMsgObj.setTimePattern(this.timeFormat);
					
					// If the scanned TIME is absent or does not parse, the catch puts in the
					// current time so the returned message always has both a time string and a
					// date.
					try {
						DateHandler.getDate(rcvMsgObj.getTime(), this.timeFormat);
						
						rcvMsgObj.setTimeDate(DateHandler.getDate(rcvMsgObj.getTime(), rcvMsgObj.getTimePattern()));
					} catch(Exception ex) {
						/*
						 * Message <TIME> 태그의 데이터가 이상한 경우.
						 * 따라서 현재 시간을 강제 추가함.
						 */
						Date tempDate = new Date();
	    				rcvMsgObj.setTime(DateHandler.getDateString(tempDate, this.timeFormat));
	    				rcvMsgObj.setTimeDate(tempDate);
	    				
						Trace.writeLog(CLASSNAME, "Parse", "Message <" + PROTOCOL_TAG_TIME + "> tag data force add for Framework process. Time : " + rcvMsgObj.getTime(), (short) 10);
					}
					
					Trace.writeLog(CLASSNAME, "Parse", "Success partly to broken message parsing. Therefore response send to FAIL.", (short) 10);
				}
				
				// This path always returns here and skips the final parsed-message trace.
				return rcvMsgObj;
			}
			
			/*
			 * 수신 메시지 정보 추출 및 객체 설정.
			 */
			rcvMsgObj = new FWGReceiveMessage();
			rcvMsgObj.setTimePattern(this.timeFormat);
			
			Node sidNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_SID);
			Node didNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_DID);
			Node cmdNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_COMMAND);
			Node msgTypeNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_MESSAGETYPE);
			Node typeNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_TYPE);
			Node indexNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_INDEX);
			Node lengthNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_LENGTH);
			Node timeNode = reader.getNode(HEADER_PATH + PROTOCOL_TAG_TIME);
			
			// Each field has its own try, so a missing tag only marks the message broken and the
			// remaining fields are still read. An empty element gives a null value without marking
			// it broken.
			try {
				rcvMsgObj.setSid((sidNode.getFirstChild() != null) ? sidNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <SID> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_SID + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setDid((didNode.getFirstChild() != null) ? didNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <DID> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_DID + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setCommand((cmdNode.getFirstChild() != null) ? cmdNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <COMMAND> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_COMMAND + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setMessageType((msgTypeNode.getFirstChild() != null) ? msgTypeNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <MESSAGETYPE> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_MESSAGETYPE + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setType((typeNode.getFirstChild() != null) ? typeNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <TYPE> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_TYPE + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setIndex((indexNode.getFirstChild() != null) ? indexNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <INDEX> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_INDEX + "> exist in message.", (short) 10);
			}
			
			try {
				rcvMsgObj.setLength((lengthNode.getFirstChild() != null) ? lengthNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <LENGTH> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_LENGTH + "> exist in message.", (short) 10);
			}
			
			// An empty or missing TIME goes to the outer catch and a value that does not parse
			// goes to the inner one; both mark the message broken and put in the current time.
			try {
				if(timeNode.getFirstChild() == null 
						|| timeNode.getFirstChild().getNodeValue() == null)
					throw new Exception("Message <" + PROTOCOL_TAG_TIME + "> tag data is missing.");
					
				try {
					rcvMsgObj.setTime(timeNode.getFirstChild().getNodeValue());
					
					rcvMsgObj.setTimeDate(DateHandler.getDate(rcvMsgObj.getTime(), this.timeFormat));
				} catch(Exception e) {
					/*
					 * Message <TIME> 태그의 데이터가 이상한 경우.
					 */
					rcvMsgObj.setBroken(true);
					
					Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because <" + PROTOCOL_TAG_TIME + "> tag data is incorrect. Exception : " + StringHandler.getStackTrace(e),
							(short) 10);
					
					/*
					 * 따라서 현재 시간을 강제 추가함.
					 */
					Date tempDate = new Date();
    				// The time string is rebuilt from the same Date so the text and the date stay
    				// consistent.
    				rcvMsgObj.setTime(DateHandler.getDateString(tempDate, this.timeFormat));
    				rcvMsgObj.setTimeDate(tempDate);
    				
    				Trace.writeLog(CLASSNAME, "Parse", "Message <" + PROTOCOL_TAG_TIME + "> tag data force add for Framework process. Time : " + rcvMsgObj.getTime(), (short) 10);
				}
			} catch(Exception e) {
				/*
				 * Message <TIME> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_TIME + "> exist in message.", (short) 10);
				
				/*
				 * 따라서 현재 시간을 강제 추가함.
				 */
				Date tempDate = new Date();
				rcvMsgObj.setTime(DateHandler.getDateString(tempDate, this.timeFormat));
				rcvMsgObj.setTimeDate(tempDate);
				
				Trace.writeLog(CLASSNAME, "Parse", "Message <" + PROTOCOL_TAG_TIME + "> tag data force add for Framework process. Time : " + rcvMsgObj.getTime(), (short) 10);
			}
			
			try {
				// DATA sits directly under the root, not under HEADER.
				Node dataNode = reader.getNode(DATA_PATH);
				rcvMsgObj.setData((dataNode.getFirstChild() != null) ? dataNode.getFirstChild().getNodeValue() : null);
			} catch(Exception e) {
				/*
				 * Message <DATA> 태그가 누락된 경우임.
				 */
				rcvMsgObj.setBroken(true);
				
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_DATA + "> exist in message.", (short) 10);
			}
			
			/*
			 * Message <COMMAND> 또는 <TYPE> 태그 누락시 전송 객체는 null 설정하고 반환.
			 */
			if(rcvMsgObj.getCommand() == null
					|| rcvMsgObj.getType() == null) {
				Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because missing tag <" + PROTOCOL_TAG_COMMAND + "> or <" + PROTOCOL_TAG_TYPE + 
						"> exist in message. Therefore response send impossible. Message : " + message,
						(short) 10);
				
				// Returns before the final trace, so rejected messages are not logged as parsed.
				return null;
			} else if(rcvMsgObj.isBroken()) {
				Trace.writeLog(CLASSNAME, "Parse", 
						"Success partly to broken message parsing. Because missing tag exist in message. Therefore response send to FAIL. Message : " + message,
						(short) 10);
			}
		} else {
			// A null message returns null.
			Trace.writeLog(CLASSNAME, "Parse", "Fail to message parsing. Because message is null.", (short) 10);
		}
		
		if(rcvMsgObj != null)
			Trace.writeLog(CLASSNAME, "Parse", "Parsed message : " + rcvMsgObj.toString(), (short) 20);
		
		return rcvMsgObj;
	}
	
	/**
	 * 수신 메시지 파싱 시 문제가 발생된 경우의 Broken 메시지 분석.
	 * 
	 * @param message 수신 메시지.
	 * @return FWGReceiveMessage 파싱된 메시지 정보.
	 */
	private FWGReceiveMessage parseBrokenMessage(String message) {
		int parseCount = 0;
		
		FWGReceiveMessage returnMessage = null;
		String upperMsg;
		int startIdx, endIdx;
		
		try {
			upperMsg = message.toUpperCase(); 
			
			/*
			 * COMMAND Tag 분석 
			 */
			startIdx = upperMsg.indexOf("<" + PROTOCOL_TAG_COMMAND + ">");
			endIdx = -1;
			
			if(startIdx != -1) {
				endIdx = upperMsg.indexOf("</" + PROTOCOL_TAG_COMMAND + ">", startIdx);
				
				if(endIdx != -1) {
					returnMessage = new FWGReceiveMessage();
					returnMessage.setBroken(true);
					
					// Indices come from the upper-cased copy but the value is cut from the
					// original message, so tag names match in any case while the value keeps its
					// case; the offset skips "<" and ">", e.g. "<COMMAND>" is 7 + 2 = 9
					// characters.
					returnMessage.setCommand(message.substring((startIdx + (PROTOCOL_TAG_COMMAND.length() + 2)), endIdx));
					parseCount += 1;
				}
			}
			
			/*
			 * TYPE Tag 분석 
			 */
			startIdx = upperMsg.indexOf("<" + PROTOCOL_TAG_TYPE + ">");
			// TYPE is only looked for once COMMAND has created the message object, so a TYPE
			// without a COMMAND never counts.
			if(startIdx != -1
					&& returnMessage != null) {
				endIdx = upperMsg.indexOf("</" + PROTOCOL_TAG_TYPE + ">", startIdx);
				
				if(endIdx != -1) {
					returnMessage.setType(message.substring((startIdx + (PROTOCOL_TAG_TYPE.length() + 2)), endIdx));
					parseCount += 1;
				}
			}
			
			if(parseCount == 2) {
				for(int i=0; i<brokenOptionTag.values().length; i++) {
					// Only the first occurrence of each tag is used, and the search ignores where
					// the tag sits, so a DATA or SID anywhere in the text is accepted.
					startIdx = upperMsg.indexOf("<" + brokenOptionTag.values()[i].getStrValue() + ">");
					if(startIdx != -1
							&& returnMessage != null) {
						endIdx = upperMsg.indexOf("</" + brokenOptionTag.values()[i].getStrValue() + ">", startIdx);
								
						if(endIdx != -1) {
							String value = message.substring((startIdx + (brokenOptionTag.values()[i].getStrValue().length() + 2)), endIdx);
							
							/*
							 * Tag 값 설정.
							 */
							switch(brokenOptionTag.values()[i].numValue) {
							case FWGMessageParser.PROTOCOL_TAG_SID_NUM:
								returnMessage.setSid(value);
								break;
							case FWGMessageParser.PROTOCOL_TAG_DID_NUM:
								returnMessage.setDid(value);
								break;
							case FWGMessageParser.PROTOCOL_TAG_MESSAGETYPE_NUM:
								returnMessage.setMessageType(value);
								break;
							case FWGMessageParser.PROTOCOL_TAG_INDEX_NUM:
								// A failure in setIndex or setLength is ignored so the remaining
								// tags are still read.
								try {
									returnMessage.setIndex(value);
								} catch(Exception e) {}
								break;
							case FWGMessageParser.PROTOCOL_TAG_LENGTH_NUM:
								try {
									returnMessage.setLength(value);
								} catch(Exception e) {}
								break;
							case FWGMessageParser.PROTOCOL_TAG_TIME_NUM:
								returnMessage.setTime(value);
								break;
							case FWGMessageParser.PROTOCOL_TAG_DATA_NUM:
								returnMessage.setData(value);
								break;
							}
						}
					}
				}
			}
		} catch(Exception e) {
			Trace.writeLog(CLASSNAME, "parseBrokenMessage", "Fail to broken message parsing. Exception : " + StringHandler.getStackTrace(e), (short) 10);
		}
		
		// A message is returned only when both COMMAND and TYPE were found; anything else yields
		// null, even if some fields were set. An exception thrown during the optional-tag scan
		// still returns the partly filled message.
		return (parseCount == 2) ? returnMessage : null;
	}
}
