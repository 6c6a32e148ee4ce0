package com.ibm.epp.frame;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of a URL, such as "./process?from=a.jsp&amp;to=b.jsp" or
 * "obj_details.jsp?oSeq=3&amp;tSeq=4". A URL without '?' is read as a query string.
 */
public class UrlParams
{
    private Map params = new HashMap();

    /**
     * Constructor.
     * @param url URL or query string
     */
    public UrlParams(String url)
    {
        String query = url.substring(url.indexOf('?') + 1);
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                String name = URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8);
                // The first value of a repeated parameter wins, as with ServletRequest.getParameter.
                if (!params.containsKey(name)) {
                    params.put(name, URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Get the decoded value of a parameter.
     * @param name parameter name
     * @return the value, or null when the parameter is absent
     */
    public String getValue(String name)
    {
        return (String) params.get(name);
    }
}
