package com.ibm.epp.frame;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * The message file.
 *
 */
public class Messages
{
    private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final String BUNDLE_NAME = "com.ibm.epp.frame.messages";
    private ResourceBundle RESOURCE_BUNDLE;

    /**
     * One shared instance per locale; all access synchronises on this map.
     */
    private static Map messages = new HashMap();

    private Messages(Locale locale)
    {
        try {
            // getBundle throws only when no bundle in its fallback chain exists. English is then
            // tried, which throws again if it is also absent.
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        }
        catch (MissingResourceException mre) {
            // local bundle was not found, fallback to english
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);
        }
    }

    public static Messages getMessages(Locale locale)
    {
        synchronized (messages) {
            Messages m = (Messages) messages.get(locale);

            if (m==null) {
                m = new Messages(locale);
                messages.put(locale, m);
            }

            return m;
        }
    }

    public String getString(String key)
    {
        try {
            // A null key gives "". A missing key gives "{key}", whose braces Menu strips for
            // display.
            return ( key == null ? "" : RESOURCE_BUNDLE.getString(key) );
        }
        catch (MissingResourceException e) {
            return "{" + key + "}";
        }
    }

    /**
     * Given a message id and a substition parameter, find the localised message and substitute
     * the parameter into it. This method is equivalent to calling getString(key,new String[]{sub});
     *
     * @param key The message id to return the message for
     * @param sub The substitution parameter
     * @return The message or a default message if no message could be found
     *
     */
    public String getString(String key, String sub)
    {
        String[] subs = { sub };
        return getString(key, subs);
    }

    /**
     * Given a message id and a number of substition parameters, find the localised message and substitute
     * the parameters into it.
     *
     * @param key The message id to return the message for
     * @param subs The substitution parameters
     * @return The message or a default message if no message could be found
     *
     */
    public String getString(String key, String[] subs)
    {
        try {
            // Placeholders %1, %2 and so on take subs in order. quoteReplacement keeps "$" and "\"
            // in values literal. A missing key gives "!key!" here, unlike the one-argument form.
            String ret = RESOURCE_BUNDLE.getString(key);

            for (int i=0; i<subs.length; i++) {
                ret = ret.replaceAll("%"+(i+1),Matcher.quoteReplacement(subs[i]));
            }
            return ret;
        }
        catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }

    /**
     * Returns the locale of the resource bundle used by this object, or null if there is no bundle.
     *
     * @return The locale for the information returned by this object
     *
     */
    public Locale getLocale()
    {
        return (RESOURCE_BUNDLE == null ? null : RESOURCE_BUNDLE.getLocale());
    }
}
