/*
 * Sends a plain-text mail through a mail session looked up in JNDI, with a fixed sender. Naming
 * and messaging failures are logged as warnings and never reach the caller, and the naming context
 * is closed in every case.
 */
package com.ibm.epp.frame;

import java.util.logging.Level;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class MailManager
{
	private static final String copyright = "Licensed materials - Property of Example "+
	" 5655-FIN 5724-D96 "+
	" (C) Copyright Example Corp. 2005,2011 "+
	" All Rights Reserved. US Government Users Restricted Rights - "+
	"Use, duplication or disclosure restricted by GSA ADP Schedule "+
	"Contract with Example Corp.";

	private static final Logger logger = Logger.getLogger(MailManager.class.getName());
	private static final String MAIL_SESSION = "mail/MailSession1";

	/**
	 * Display name and address used as the sender of every message.
	 */
	private static final String FROM_ADDRESS = "\"Example Sender\" <sender@mail.example>";
	private static final boolean ADD_TO_SENT_FOLDER = false;

	/**
	 * The recipient string may hold several comma-separated addresses; sending is synchronous and
	 * returns nothing, so callers cannot tell whether delivery succeeded.
	 */
	public static void SendMessage(String to, String subject, String msgText)
	{
		logger.log(Level.FINE, "(MailManager.SendMessage)");

		javax.naming.InitialContext ctx = null;
		try
		{
			ctx = new InitialContext();
			javax.mail.Session mail_session = (Session)ctx.lookup(MAIL_SESSION);
			
			MimeMessage msg = new MimeMessage(mail_session);

			msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to));
			msg.setFrom(new InternetAddress(FROM_ADDRESS));
			msg.setSubject(subject);		
			msg.setText(msgText);
			
			Transport.send( msg );
		} catch(NamingException e){
			logger.log(Level.WARNING, e);
		} catch (MessagingException e) {
			logger.log(Level.WARNING, e);
		} finally {
			try {
				// Null when the InitialContext constructor itself failed, so there is nothing to
				// close.
				if (ctx != null) ctx.close();
			} catch(NamingException e){
				logger.log(Level.WARNING, e);
			}
		}
		
	}
}
