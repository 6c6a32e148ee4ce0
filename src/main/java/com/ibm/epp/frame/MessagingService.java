/*
 * Builds an XML command message as a DOM tree, serialises it to a string and puts it on a JMS
 * queue found through JNDI. The constructor fixes the date formats and the delivery mode for the
 * whole instance. send() builds a fresh document: a header, a command with one target object per
 * map entry and a transaction-reference parameter. It converts each status date with getISODate,
 * then hands the text to sendMessage, which opens a connection, sends one text message and closes
 * the connection.
 */
package com.ibm.epp.frame;

import com.ibm.epp.actions.Resolve;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Send JMS message to ISF.
 *
 *
 */
public class MessagingService
{
    private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Logger logger = Logger.getLogger(MessagingService.class.getName());

    /**
     * Replaced at the start of every send(), so it only ever holds the most recent message tree.
     */
    private Document doc = null;

    private static final String BANKJMSCF_JNDI_NAME =
        "java:comp/env/QCF";
    private static final String BANKJMSQ_JNDI_NAME =
        "java:comp/env/commandQ";

    private HttpSession httpSession; // for log, Timestamp
    /**
     * Serves both as the parse pattern and, through its length of 23 characters, as the limit
     * above which getISODate trims extra fraction digits.
     */
    private String SRC_DATE_FMT = "yyyy-MM-dd HH:mm:ss.SSS";

    private SimpleDateFormat srcFmt, isfFmt;

    private boolean bPersistent = true;

    public MessagingService(HttpSession session)
    {
        doc = new DocumentImpl();
        httpSession = session;

        srcFmt = new SimpleDateFormat(SRC_DATE_FMT);
        isfFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Persistent delivery unless the user config value is "false" in any letter case; a
        // missing value also leaves persistence on, because equalsIgnoreCase(null) returns false.
        bPersistent = !"false".equalsIgnoreCase(Utilities.getEPPUserConfigValue(session, "jms_persistent"));
    }

    /**
     * Method send.
     * @param commandType
     * @param userID
     * @param authRequiredFlag
     * @param userComment
     * @param txnReference
     * @param tgtObjs
     * @param objStatus
     */
    public void send(String commandType, String userID, String authRequiredFlag, String userComment,
                     String txnReference, Map tgtObjs, String objStatus)
        throws NamingException, JMSException
    {
        logger.log(Level.FINE, httpSession, "MessageSvc.send()");

        // A new document per call keeps elements from an earlier message out of this one.
        doc = new DocumentImpl();
        Element root = doc.createElement("isf:ISFMessage");
        doc.appendChild(root);

        // set namespace by isf version
        String isfVersion = Utilities.getEPPUserConfigValue(httpSession, "isfVersion");
        String isfNamespace;
        // A missing, empty or "1.0" version selects the original namespace; any other version has
        // its dots turned into underscores, so "2.1" gives the suffix "v2_1".
        if (null == isfVersion || isfVersion.length() == 0 || "1.0".equals(isfVersion)) {
            isfNamespace = "urn:www.ibm.com:software:pmp:isf";
        }
        else {
            isfNamespace = "urn:www.ibm.com:software:epp:isf:v" + isfVersion.replaceAll("\\.", "_");
        }
        // The element was made with createElement and a prefixed tag name, so the prefix is bound
        // by adding the xmlns:isf attribute by hand.
        root.setAttribute("xmlns:isf", isfNamespace);

        Element header = doc.createElement("Header");
        root.appendChild(header);
        appendElement(doc, header, "BusinessConcept", "COMMAND");

        Element command = doc.createElement("isf:Command");
        root.appendChild(command);
        appendElement(doc, command, "CommandType", commandType);
        appendElement(doc, command, "UserID", userID);
        // Only exactly "Y" becomes "true"; "y", null or any other value becomes "false".
        appendElement(doc, command, "AuthRequiredFlag", "Y".equals(authRequiredFlag) ? "true" : "false");
        appendElement(doc, command, "UserComment", userComment);

        // Writes one TargetObject per map key, in the map's iteration order. Every value must be
        // an ObjData, and all targets share the same objStatus.
        Iterator iter = tgtObjs.keySet().iterator();
        while (iter.hasNext()) {
            String objId = (String) iter.next();
            Resolve.ResolutionData.ObjData objData = (Resolve.ResolutionData.ObjData) tgtObjs.get(objId);

            Element targetObject = doc.createElement("TargetObject");
            command.appendChild(targetObject);
            appendElement(doc, targetObject, "ObjectId", objId);
            appendElement(doc, targetObject, "ObjectType", objData.getObjType());
            appendElement(doc, targetObject, "Status", objStatus);
            appendElement(doc, targetObject, "StatusDate", getISODate(objData.getObjStatusDate()));
        }

        // Only one Parameter is written, after all target objects.
        Element parameter = doc.createElement("Parameter");
        command.appendChild(parameter);
        appendElement(doc, parameter, "Name", "TransactionReference");
        appendElement(doc, parameter, "TextValue", txnReference);

        // serialise the xml tree to a string
        String commandXml = getXMLStringFromDocument(doc);
        logger.log(Level.FINER, httpSession, "the message to be sent : " + commandXml);

        // Empty credentials make sendMessage use the factory's default connection.
        sendMessage(commandXml, "", "");
    }

    /**
     * Convert the date format as the date required by ISF.
     * @param objStatusDate   date in source format, "yyyy-MM-dd HH:mm:ss.SSS"
     * @return ISF date, "yyyy-MM-ddTHH:mm:ss+hh:mm"
     */
    private String getISODate(String objStatusDate)
    {
        try
        {
            logger.log(Level.FINE, httpSession, "objStatusDate = "+objStatusDate);
            // A status date with seven fraction digits is 27 characters long, which is over 23.
            // Its last '.' is at index 19, so it is cut at index 23, keeping three digits, which
            // srcFmt can parse.
            if (objStatusDate.length() > SRC_DATE_FMT.length()) {
                int index = objStatusDate.lastIndexOf('.');
                // The index+4 check keeps substring inside the string when there are already three
                // or fewer digits after the dot.
                if (index > 0 && index+4 < objStatusDate.length()) {
                    // A bit of extra accuracy has leaked in
                    objStatusDate = objStatusDate.substring(0, index + 4);
                }
            }
            Date date = srcFmt.parse(objStatusDate);
            // The 'Z' pattern gives an offset such as "+0100", without a colon.
            objStatusDate = isfFmt.format(date);
            //add the colon
            int len = objStatusDate.length();
            // Puts a colon before the last two characters (the offset minutes), turning "+0100"
            // into "+01:00".
            objStatusDate = objStatusDate.substring(0, len-2) + ":" + objStatusDate.substring(len-2, len);
        }
        catch (ParseException ex)
        {
            // On a parse failure the string is returned as it stands (possibly trimmed), so the
            // message still carries a StatusDate.
            if (logger.isEnabled(Level.WARNING))
            {
                logger.log(Level.WARNING, httpSession, "------------------Error----------------");
                logger.log(Level.WARNING, httpSession, "Can not parse date: " +objStatusDate);
                logger.log(Level.WARNING, httpSession, ex);
            }
        }

        return objStatusDate;
    }

    /**
     * Method sendMessage. Log on to an Websphere Bank JMS resource and put message in to the Queue
     * @param theMsg  Message to be sent.
     * @param userid  MQ Series user name
     * @param password  MQ Series password
     */
    protected void sendMessage(String theMsg, String userid, String password) throws NamingException, JMSException
    {
        logger.log(Level.FINE, httpSession, "MessagingService.sendMessage()");

        // Both JNDI names are looked up again on every send; nothing is cached between calls.
        Context initCtx = new InitialContext();
        logger.log(Level.FINEST, httpSession, "Finding the WAS QueueConnectionFactory");
        ConnectionFactory qcf =
            (ConnectionFactory) initCtx.lookup(BANKJMSCF_JNDI_NAME);

        logger.log(Level.FINEST, httpSession, "Finding the Queue Destination");
        Destination q =
            (Destination) initCtx.lookup(BANKJMSQ_JNDI_NAME);

        logger.log(Level.FINEST, httpSession, "Creating JMS Connection");
        Connection connection = null;
        if (userid.equals(""))
        {
            connection = qcf.createConnection();
        }
        else
        {
            connection = qcf.createConnection(userid, password);
        }
        logger.log(Level.FINEST, httpSession, "Connection created successfully.");
        logger.log(Level.FINEST, httpSession, "Starting JMS Connection");

        // The finally block closes the connection whether the send succeeds or fails. Under JMS,
        // closing a connection also closes the session and producer made from it.
        try
        {
            // Non-transacted with AUTO_ACKNOWLEDGE, so the send takes effect at once with no
            // commit step.
            boolean transacted = false;
            Session jmsSession = connection.createSession(transacted, Session.AUTO_ACKNOWLEDGE);

            logger.log(Level.FINEST, httpSession, "Sending TextMessages");

            MessageProducer queueSender = jmsSession.createProducer(q);

            TextMessage outMessage = jmsSession.createTextMessage();
            outMessage.setText(theMsg);
            outMessage.setJMSType("transfer");
            outMessage.setJMSDestination(q);

            // Uses the delivery mode chosen once in the constructor from the jms_persistent
            // setting.
            if (bPersistent)
            {
                queueSender.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
                //persistent : the message will be written to disk and will be recovered if the messaging provider restarts
            }
            else
            {
                queueSender.setDeliveryMode(javax.jms.DeliveryMode.NON_PERSISTENT);
            }

            // The message text is read only when FINEST logging is on, so the concatenation is
            // skipped otherwise.
            if (logger.isEnabled(Level.FINEST))
            {
                logger.log(Level.FINEST, httpSession, "Sending msg: " + outMessage.getText());
            }

            queueSender.send(outMessage);
        }
        catch (JMSException ex)
        {
            throw ex;
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * Append a text element with the given tag to the parent element.
     */
    protected Element appendElement(Document xmlDom, Element elParent, String sXmlTag, String sData)
    {
        // A null value still produces the element, with empty text, so the XML structure stays
        // fixed.
        if (sData == null)
        {
            sData = "";
        }
        Element elElement = xmlDom.createElement(sXmlTag);
        elElement.appendChild(xmlDom.createTextNode(sData));
        elParent.appendChild(elElement);
        return elElement;
    }

    /**
     * Method getXMLStringFromDocument.
     */
    protected String getXMLStringFromDocument(Document document){
        try {
            StringWriter strWriter = new StringWriter();
            javax.xml.transform.TransformerFactory transformerfactory = javax.xml.transform.TransformerFactory.newInstance();
            // A transformer made without a stylesheet copies the DOM unchanged into the writer.
            javax.xml.transform.Transformer transformer = transformerfactory.newTransformer();
            transformer.transform( new DOMSource( document ), new StreamResult( strWriter ));
            return strWriter.toString();
        }
        catch( Exception exception ) {
            // Any failure while serialising gives null rather than an exception, so callers get
            // null instead of a message string.
            return null;
        }
    }
}
