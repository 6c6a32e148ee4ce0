package com.ibm.epp.frame;

/**
 * Escapes text for use in HTML content and attribute values.
 */
public class HTMLEscaper
{
    /**
     * Replace the characters &amp; &lt; &gt; &quot; and ' by their character references.
     * @param s text to escape
     */
    public static String escape(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;"); break;
                case '<':  sb.append("&lt;"); break;
                case '>':  sb.append("&gt;"); break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
}
