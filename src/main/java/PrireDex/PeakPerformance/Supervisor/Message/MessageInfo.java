/*
 * Converts between message XML and a flat object of string fields. ConvertToMessage accepts two
 * layouts. One is a service root whose data element carries most attributes plus an optional item
 * element; the other is a header root that yields only the service, method, framework and member
 * IDs. The two writer methods rebuild a service/method pair, either around a data element made
 * from the stored fields or around raw XML the caller supplies. The getters and setters hold the
 * values in between.
 */
package PrireDex.PeakPerformance.Supervisor.Message;

import PrireDex.PeakPerformance.Supervisor.Utility;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The MessageInfo class holds the service, method and data information of a message. ConvertToMessage()
 * parses an xml message into a MessageInfo, ConvertToString() writes it back as xml.
 */

public class MessageInfo {

	private String serviceID;
	private String target;
	private String source;
	private String methodID;
	private String data;
	private String supervisorIP;
	private String pplist;
	private String requester;
	private String frameworkID;
	private String memberID;
	private String status;
	private String vmSize;
	private String killType;
	private String description;
	private String itemType;
	private String itemID;
	private String USL;
	private String itemValue;
	private String supervisorName;
	private String serverIP;

	/**
	 * The exact input text passed to ConvertToMessage, stored before any parsing.
	 */
	private String originalMessage;
	/**
	 * Attribute name and value pairs copied from the data's item element; a repeated key passed to
	 * setItemData overwrites the earlier value.
	 */
	private HashMap<String, String> itemeData = new HashMap<String, String>();

	public static MessageInfo ConvertToMessage(String p_msg) {

		MessageInfo l_msgInfo = new MessageInfo();
		// p_msg must be non-null, since indexOf is called on it next.
		l_msgInfo.setOriginalMessage(p_msg);

		XmlReader l_reader = null;
		Node l_dataNode;

		int l_index = -1;
		// The layout is chosen by a plain substring test, so any "<header" text anywhere in the
		// message, even inside data, selects the header branch.
		l_index = p_msg.indexOf("<header");

		if (l_index == -1) // message without header
		{
			// Headerless layout: the service attributes id, source and target, then the method id,
			// then everything under data, read only if that element exists.
			l_reader = new XmlReader(p_msg);
			l_msgInfo.setServiceID((l_reader.getAttribute(l_reader.getNode("/service"), "id")));
			l_msgInfo.setSource((l_reader.getAttribute(l_reader.getNode("/service"), "source")));
			l_msgInfo.setTarget((l_reader.getAttribute(l_reader.getNode("/service"), "target")));
			l_msgInfo.setMethodID((l_reader.getAttribute(l_reader.getNode("/service/method"), "id")));
			l_dataNode = l_reader.getNode("/service/method/data");
			if (l_dataNode != null) {
				// data holds the whole data element serialized back to text, which getDataItemList
				// later parses again.
				l_msgInfo.setData(XmlReader.toString((Element) l_reader.getNode("/service/method/data")));
				l_msgInfo.setSupervisorIP((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SUPERVISOR_IP")));
				l_msgInfo.setSupervisorName((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SUPERVISOR_NAME")));
				l_msgInfo.setPplist((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "PPLIST")));
				l_msgInfo.setRequester((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "REQUESTER")));
				l_msgInfo.setFrameworkID((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "FRAMEWORK_ID")));
				// FRAMEWORK_ID wins when present and non-empty; otherwise the short FID attribute
				// is used, so FID="7" with no FRAMEWORK_ID gives frameworkID "7". MEMBER_ID and
				// MID follow the same rule.
				if (l_msgInfo.getFrameworkID() == null || l_msgInfo.getFrameworkID().equals("")) {
					l_msgInfo.setFrameworkID((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "FID")));
				}

				l_msgInfo.setMemberID((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "MEMBER_ID")));
				if (l_msgInfo.getMemberID() == null || l_msgInfo.getMemberID().equals("")) {
					l_msgInfo.setMemberID((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "MID")));
				}

				String serverIP = (l_reader.getAttribute(l_reader.getNode("/service/method/data"), "SERVER_IP"));
				// Unlike the other attributes, SERVER_IP is stored only when non-empty, so a
				// missing one leaves serverIP null.
				if(null != serverIP && !"".equals(serverIP)) l_msgInfo.setServerIP(serverIP);

				l_msgInfo.setItemType(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_TYPE"));
				l_msgInfo.setItemID(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_ID"));
				l_msgInfo.setUSL(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "USL"));
				l_msgInfo.setItemValue(l_reader.getAttribute(l_reader.getNode("/service/method/data"), "ITEM_VALUE"));

				l_msgInfo.setStatus((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "STATUS")));
				l_msgInfo.setVmSize((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "VM_SIZE")));

				l_msgInfo.setKillType((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "KILL_TYPE")));
				l_msgInfo.setDescription((l_reader.getAttribute(l_reader.getNode("/service/method/data"), "DESCRIPTION")));

				// Every attribute of the item node is copied into the item map under its own name,
				// so <item A="1" B="2"/> stores A as 1 and B as 2. The named item fields above
				// come from the data element, not from item.
				Node l_itemNode = l_reader.getNode("/service/method/data/item");
				if (l_itemNode != null) {
					NamedNodeMap l_attrList = l_itemNode.getAttributes();
					for (int i = 0; i < l_attrList.getLength(); i++) {
						String l_name = l_attrList.item(i).getNodeName();
						String l_value = l_attrList.item(i).getNodeValue();
						l_msgInfo.setItemData(l_name, l_value);
					}
				}
			}
		} else {
			// The header layout reads the service IDs from /header/service and the framework and
			// member IDs from /header itself; data and every other field stay unset.
			l_reader = new XmlReader(p_msg);
			Node l_node = l_reader.getNode("/header");
			Node l_serviceNode = l_reader.getNode("/header/service");
			l_msgInfo.setServiceID((l_reader.getAttribute(l_serviceNode, "id")));
			l_msgInfo.setSource((l_reader.getAttribute(l_serviceNode, "source")));
			l_msgInfo.setTarget((l_reader.getAttribute(l_serviceNode, "target")));
			l_msgInfo.setMethodID((l_reader.getAttribute(l_reader.getNode("/header/service/method"), "id")));
			l_msgInfo.setFrameworkID((l_reader.getAttribute(l_node, "FRAMEWORK_ID")));
			l_msgInfo.setMemberID((l_reader.getAttribute(l_node, "MEMBER_ID")));
		}

		return l_msgInfo;
	}

	public String ConvertToString(Date p_curTime) {
		// Writes service, method and data nested in that order; the three endElement calls below
		// close them innermost first.
		XmlTextWriter l_xmlWriter = new XmlTextWriter();
		l_xmlWriter.startElement("service");
		l_xmlWriter.setAttribute("id", serviceID);
		l_xmlWriter.setAttribute("target", target);
		l_xmlWriter.setAttribute("source", source);
		l_xmlWriter.startElement("method");
		l_xmlWriter.setAttribute("id", methodID);
		l_xmlWriter.startElement("data");

		if (p_curTime != null)
			l_xmlWriter.setAttribute("TIME_STAMP", Utility.getDateString(p_curTime, "yyyy-MM-dd HH:mm:ss SSS"));
		if (supervisorIP != null && !supervisorIP.equals(""))
			l_xmlWriter.setAttribute("SUPERVISOR_IP", supervisorIP);
		if (supervisorName != null && !supervisorName.equals(""))
			l_xmlWriter.setAttribute("SUPERVISOR_NAME", supervisorName);
		if (serverIP != null && !serverIP.equals(""))
			l_xmlWriter.setAttribute("SERVER_IP", serverIP);
		if (requester != null && !requester.equals(""))
			l_xmlWriter.setAttribute("REQUESTER", requester);
		if (pplist != null && !pplist.equals(""))
			l_xmlWriter.setAttribute("PPLIST", pplist);
		if (frameworkID != null && !frameworkID.equals(""))
			l_xmlWriter.setAttribute("FRAMEWORK_ID", frameworkID);
		if (memberID != null && !memberID.equals(""))
			l_xmlWriter.setAttribute("MEMBER_ID", memberID);
		if (status != null && !status.equals(""))
			l_xmlWriter.setAttribute("STATUS", status);
		if (vmSize != null && !vmSize.equals(""))
			l_xmlWriter.setAttribute("VM_SIZE", vmSize);
		if (killType != null && !killType.equals(""))
			l_xmlWriter.setAttribute("KILL_TYPE", killType);
		if (description != null && !description.equals(""))
			l_xmlWriter.setAttribute("DESCRIPTION", description);
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		return l_xmlWriter.toString();
	}

	/**
	 * Same service and method wrapper, but p_dataSet is inserted verbatim as the method's content
	 * instead of a data element, so it must already be well-formed XML; no stored data attributes
	 * are written.
	 */
	public String ConvertToStringDataSet(Date p_curTime, String p_dataSet) {
		XmlTextWriter l_xmlWriter = new XmlTextWriter();
		l_xmlWriter.startElement("service");
		l_xmlWriter.setAttribute("id", serviceID);
		l_xmlWriter.setAttribute("target", target);
		l_xmlWriter.setAttribute("source", source);
		l_xmlWriter.startElement("method");
		l_xmlWriter.setAttribute("id", methodID);
		l_xmlWriter.writeRaw(p_dataSet);
		l_xmlWriter.endElement();
		l_xmlWriter.endElement();
		return l_xmlWriter.toString();
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String p_serviceID) {
		this.serviceID = p_serviceID;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String p_target) {
		this.target = p_target;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String p_source) {
		this.source = p_source;
	}

	public String getMethodID() {
		return methodID;
	}

	public void setMethodID(String p_methodID) {
		this.methodID = p_methodID;
	}

	public String getData() {
		return data;
	}

	/**
	 * Parses the stored data text on each call and returns its item children; data is set only by
	 * setData, or by ConvertToMessage when a data element exists.
	 */
	public NodeList getDataItemList() {
		XmlReader l_reader = new XmlReader(data);
		return l_reader.getNodeList("/data/item");
	}

	public void setData(String p_data) {
		this.data = p_data;
	}

	public void setSupervisorIP(String p_supervisorIP) {
		this.supervisorIP = p_supervisorIP;
	}

	public String getPplist() {
		return this.pplist;
	}

	public void setPplist(String p_pplist) {
		this.pplist = p_pplist;
	}

	public String getRequester() {
		return this.requester;
	}

	public void setRequester(String p_requester) {
		this.requester = p_requester;
	}

	public String getSupervisorIP() {
		return supervisorIP;
	}

	public String getFrameworkID() {
		return frameworkID;
	}

	public void setFrameworkID(String p_frameworkID) {
		this.frameworkID = p_frameworkID;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String p_memberID) {
		this.memberID = p_memberID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String p_status) {
		this.status = p_status;
	}

	public String getVmSize() {
		return vmSize;
	}

	public void setVmSize(String p_vmSize) {
		this.vmSize = p_vmSize;
	}

	public String getKillType() {
		return killType;
	}

	public void setKillType(String p_killType) {
		this.killType = p_killType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String p_description) {
		this.description = p_description;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemID() {
		return itemID;
	}

    public void setUSL(String uSL) {
        USL = uSL;
    }

    public String getUSL() {
        return USL;
    }
	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemValue() {
		return itemValue;
	}

	public String getSupervisorName() {
		return supervisorName;
	}

	public void setSupervisorName(String p_supervisorName) {
		this.supervisorName = p_supervisorName;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String p_serverIP) {
		this.serverIP = p_serverIP;
	}

	public void setOriginalMessage(String p_originalMsg) {
		this.originalMessage = p_originalMsg;
	}
	public String getOriginalMessage(){
		return originalMessage;
	}

	/**
	 * Holds values from the item element, read back by attribute name; getItemData returns null
	 * for a name not present.
	 */
	public void setItemData(String p_key, String p_value){
		itemeData.put(p_key, p_value);
	}

	public String getItemData(String p_key){
		return itemeData.get(p_key);
	}
}
