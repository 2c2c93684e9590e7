/*
 * Mutable holder for one mail sender's settings: server host, port and login, sender, subject,
 * signature, three recipient lists and a free string map. SMTPMailSender.initialize fills it from
 * configuration, and sendMessage reads it on every send. The list and map getters return the
 * stored collections themselves, so changes made through them alter this object's state.
 */
package PrireDex.PeakPerformance.Supervisor.ExternalSevice;

import java.util.ArrayList;
import java.util.HashMap;

public class MailInfo {
	private String from;
	/**
	 * Recipient lists start empty, keep insertion order and keep duplicates exactly as added.
	 */
	private ArrayList<String> to = new ArrayList<String>();
	private ArrayList<String> cc = new ArrayList<String>();
	private ArrayList<String> bcc = new ArrayList<String>();
	private String subject;
	private String signature;
	/**
	 * Host, port, user, password and name stay null until set; SMTPMailSender treats a null or
	 * empty port or user as not configured.
	 */
	private String host = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String name = null;
	/**
	 * Free key/value extras; setInfo on an existing key replaces its value, and getInfo returns
	 * null for an unknown key.
	 */
	private HashMap<String, String> infos = new HashMap<String, String>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String p_from) {
		this.from = p_from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String p_subject) {
		this.subject = p_subject;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String p_signature) {
		this.signature = p_signature;
	}

	public void addTo(String p_to) {
		this.to.add(p_to);
	}

	public void addCc(String p_cc) {
		cc.add(p_cc);
	}

	public void addBcc(String p_bcc) {
		bcc.add(p_bcc);
	}

	public ArrayList<String> getTo() {
		return this.to;
	}

	public ArrayList<String> getCc() {
		return cc;
	}

	public ArrayList<String> getBcc() {
		return bcc;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param p_host
	 *            the host to set
	 */
	public void setHost(String p_host) {
		this.host = p_host;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param p_user
	 *            the user to set
	 */
	public void setUser(String p_user) {
		this.user = p_user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param p_password
	 *            the password to set
	 */
	public void setPassword(String p_password) {
		this.password = p_password;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param p_name
	 *            the name to set
	 */
	public void setName(String p_name) {
		this.name = p_name;
	}

	public String getInfo(String p_key) {
		return infos.get(p_key);
	}

	public void setInfo(String p_key, String p_value) {
		infos.put(p_key, p_value);
	}

	public HashMap<String, String> getInfos() {
		return infos;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String p_port) {
		this.port = p_port;
	}
}
