/*
 * Sends plain-text e-mail over SMTP with JavaMail. initialize must run first: it copies server,
 * sender, subject and signature settings from a GeneralConfig into the shared MailInfo and loads
 * default TO addresses from a database table through DAS2. Each sendMessage call then builds a
 * fresh Session and MimeMessage from that MailInfo, with non-empty target and sender arguments
 * overriding the stored defaults. Errors are logged rather than thrown.
 */
package PrireDex.PeakPerformance.Supervisor.ExternalSevice;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.AbstractQueryParameter;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Framework.Config.GeneralConfig;
import PrireDex.PeakPerformance.Logger.Logger;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Supervisor.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SMTPMailSender extends AbstractExternalSender {
	/**
	 * Settings shared between initialize and sendMessage; initialize appends to its lists without
	 * clearing them, so a second call adds every recipient again.
	 */
	MailInfo mailInfo = new MailInfo();

	public SMTPMailSender() {
	}

	@Override
	public void initialize(GeneralConfig p_configuration) {
		String l_host = null;
		String[] l_ccList = null;
		String[] l_bccList = null;
		String l_from = null;
		String l_subject = null;
		String l_signature = null;
		String l_user = null;
		String l_password = null;
		String l_port = null;
		String l_tableName = null;

		ArrayList<String> l_toList = null;

		mailInfo.setName(p_configuration.getName());

		l_host = p_configuration.getProperty("HOST");
		mailInfo.setHost(l_host);

		l_user = p_configuration.getProperty("USER");
		mailInfo.setUser(l_user);

		l_password = p_configuration.getProperty("PASSWORD");
		mailInfo.setPassword(l_password);

		/* Mail Server Port */
		l_port = p_configuration.getProperty("PORT");
		mailInfo.setPort(l_port);

		/* To mail user table name */
		l_tableName = p_configuration.getProperty("TO");
		// If there are no entries then the default table used is USER_AUTHORITY_MST_PP
		if (null == l_tableName || l_tableName.equals("")) {
			l_tableName = "USER_AUTHORITY_MST_PP";
		}

		// The TO setting names a table, not addresses; that table's rows supply the default
		// recipients.
		l_toList = getToList(l_tableName);

		for (int i = 0; i < l_toList.size(); i++)
			mailInfo.addTo(l_toList.get(i));

		String l_ccStr = p_configuration.getProperty("CC");
		if (l_ccStr != null && !l_ccStr.equals("")) {
			l_ccList = l_ccStr.split(";");
			for (int i = 0; i < l_ccList.length; i++)
				mailInfo.addCc(l_ccList[i]);
		}

		String l_bccStr = p_configuration.getProperty("BCC");
		if (l_bccStr != null && !l_bccStr.equals("")) {
			l_bccList = l_bccStr.split(";");
			for (int i = 0; i < l_bccList.length; i++)
				mailInfo.addBcc(l_bccList[i]);
		}

		// FROM and SUBJECT fall back to the supervisor name; with the name S1, the default subject
		// is "[S1's MESSAGE]".
		l_from = p_configuration.getProperty("FROM");
		if (l_from == null || l_from.equals(""))
			l_from = SupervisorResources.getInstance().getSupervisorName();
		mailInfo.setFrom(l_from);

		l_subject = p_configuration.getProperty("SUBJECT");
		if (l_subject == null || l_subject.equals(""))
			l_subject = "[" + SupervisorResources.getInstance().getSupervisorName() + "'s MESSAGE]";
		mailInfo.setSubject(l_subject);

		l_signature = p_configuration.getProperty("SIGNATURE");
		// The signature may stay null; sendMessage appends it only when it is non-empty.
		mailInfo.setSignature(l_signature);
	}

	// Get the TO list from table
	private ArrayList<String> getToList(String l_tableName) {
		// Collects the EMAIL_ADDRESS column of each row the QueryManager query for this table
		// returns, skipping null and empty values.
		ArrayList<String> l_result = new ArrayList<String>();

		QueryManager l_queryManager = SupervisorResources.getInstance().getQueryManager();
		String l_query = l_queryManager.getSelectToListBySupervisor(l_tableName);
		DAS2 l_das = null;
		DBRecord l_record = null;

		String l_job = "QUERY_GET_TOLIST";
		AbstractQueryParameter l_queryParameter = new QueryParameter();

		try {
			l_das = new DAS2(SupervisorResources.getInstance().getDasName());
			l_das.select(l_job, l_query, l_queryParameter);

			while (l_das.next(l_job)) {
				l_record = l_das.getRecord(l_job);
				String l_address = l_record.getValue("EMAIL_ADDRESS");
				if (l_address != null && !"".equals(l_address))
					l_result.add(l_address);
			}
		} catch (Exception e) {
			// A failure is printed to standard output, and the addresses read before it are still
			// returned, so a broken query leaves an empty or partial TO list instead of failing
			// initialize.
			e.printStackTrace(System.out);
		} finally {
			// The DAS2 handle is closed on every path, including after an exception.
			if (l_das != null) {
				l_das.close();
				l_das = null;
			}
		}
		return l_result;
	}

	@Override
	public void sendMessage(String p_target, String p_from, String p_msg) {

		Properties l_prop = new Properties();
		Session l_session = null;

		ArrayList<String> l_to = null;
		ArrayList<String> l_cc = null;
		ArrayList<String> l_bcc = null;

		StringBuilder l_body = new StringBuilder();

		// Properties rejects null values, so initialize must have set a host before this runs; the
		// port is added only when configured, otherwise the JavaMail default applies.
		l_prop.put("mail.smtp.host", mailInfo.getHost());

		if (mailInfo.getPort() != null && !mailInfo.getPort().equals(""))
			l_prop.put("mail.smtp.port", mailInfo.getPort());

		l_session = Session.getInstance(l_prop);

		try {
			MimeMessage l_msg = new MimeMessage(l_session);
			if (p_from != null && !(p_from.equals(""))) {
				l_msg.setFrom(new InternetAddress(p_from));
			} else {
				l_msg.setFrom(new InternetAddress(mailInfo.getFrom()));
			}

			if (p_target != null && !(p_target.equals(""))) {
				String[] l_to_array = p_target.split(";");

				for (int i = 0; i < l_to_array.length; i++) {
					try {
						String addressString = l_to_array[i];
						InternetAddress address = new InternetAddress(addressString);
						// Each address is parsed and validated on its own, and one that throws is
						// skipped silently, so a single bad entry does not stop the rest of the
						// message.
						address.validate();
						l_msg.addRecipient(Message.RecipientType.TO, address);
					} catch (Exception ex) {
						// invalid addresses are not added
					}
				}
			} else {
				l_to = mailInfo.getTo();
				for (int i = 0; i < l_to.size(); i++) {
					try {
						String addressString = l_to.get(i);
						InternetAddress address = new InternetAddress(addressString);
						address.validate();
						l_msg.addRecipient(Message.RecipientType.TO, address);
					} catch (Exception ex) {
						// invalid addresses are not added
					}
				}
			}

			// CC and BCC always come from the stored lists, whatever p_target is.
			l_cc = mailInfo.getCc();
			for (int i = 0; i < l_cc.size(); i++) {
				try {
					String addressString = l_cc.get(i);
					InternetAddress address = new InternetAddress(addressString);
					address.validate();
					l_msg.addRecipient(Message.RecipientType.CC, address);
				} catch (Exception ex) {
					// invalid addresses are not added
				}
			}

			l_bcc = mailInfo.getBcc();
			for (int i = 0; i < l_bcc.size(); i++) {
				try {
					String addressString = l_bcc.get(i);
					InternetAddress address = new InternetAddress(addressString);
					address.validate();
					l_msg.addRecipient(Message.RecipientType.BCC, address);
				} catch (Exception ex) {
					// invalid addresses are not added
				}
			}

			l_body.append(p_msg);
			String l_signature = mailInfo.getSignature();
			if (l_signature != null && !l_signature.equals("")) {
				// The signature goes on its own line: the body "Disk full" with the signature
				// "ops" gives "Disk full", a newline, then "ops".
				l_body.append("\n" + l_signature);
			}

			l_msg.setSubject(mailInfo.getSubject());
			l_msg.setSentDate(new Date());

			l_msg.setText(l_body.toString());

			// Without a configured user, the static Transport.send sends with no login. Otherwise
			// an explicit connection authenticates with host, user and password and sends to every
			// recipient on the message.
			if (mailInfo.getUser() == null || "".equals(mailInfo.getUser())) {
				Transport.send(l_msg);
			} else {
				Transport transport = l_session.getTransport("smtp");
				transport.connect(mailInfo.getHost(), mailInfo.getUser(), mailInfo.getPassword());
				transport.sendMessage(l_msg, l_msg.getAllRecipients());
				transport.close();
			}
			writeLog("sendMessage", "[ send e-mail ]: END", (short) 40);

		} catch (MessagingException e) {
			// Delivery errors are logged with their stack trace and not rethrown, so a caller
			// cannot tell from the call itself whether the mail went out.
			writeLog("sendMessage", Utility.getStackTrace(e), (short) 10);
		} catch (Exception e) {
			writeLog("sendMessage", Utility.getStackTrace(e), (short) 10);
		}
	}

	/**
	 * Writes under the supervisor's log name with this class as the source; the mode is passed
	 * through unchanged.
	 */
	protected void writeLog(String functionName, String message, short mode) {
		Logger.write(SupervisorResources.getInstance().getLogName(), "SMTPMailSender", functionName, message, mode);
	}

}
