/*
 * Static helpers turn values into display strings for tables: null or empty input becomes an empty
 * string, or -1 for string IDs, dates use locale-aware patterns, and amounts get at least two
 * decimals. IsValidTime, the one instance method, checks for a strict HH:mm string.
 */
package com.ibm.epp.frame;

import com.ibm.epp.data.EPP_ID;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Format
{
static private final String copyright =
    "Licensed materials - Property of Example "+
	                       " 5655-FIN 5724-D96 "+
	                       " (C) Copyright Example Corp. 2005,2011 "+
	                       " All Rights Reserved. US Government Users Restricted Rights - "+
	                       "Use, duplication or disclosure restricted by GSA ADP Schedule "+
	                       "Contract with Example Corp.";


    public static String tableText(String str) {
        if (str == null)
            return "";
        else
            return str.trim();
    }

    /**
     * Null becomes -1 instead of blank, so the result can still be used where an ID is expected.
     */
    public static String tableTextID(String str) {
        if (str == null)
            return "-1";
        else
            return str.trim();
    }
    
    public static String tableTextID(EPP_ID id)
    {
        return id.toString();
    }
    
    public static String tableText(EPP_ID id)
    {
        // Invalid IDs show as blank cells rather than their string form.
        return id.isValidId() ? id.toString() : "";
    }

    public static String tableTimestamp(Timestamp ts, Locale locale) {
        if (ts ==null || ts.equals(""))
            return "";
        else {
                SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy, HH:mm.ss", locale);
                return df.format(ts).toString();
        }
    }

    public static String tableDate(Date d, Locale locale) {
        if (d ==null || d.equals(""))
            return "";
        else {
                SimpleDateFormat df = new SimpleDateFormat("E, d MMM yyyy", locale);
                return df.format(d).toString();
        }
    }


    /**
     * Input must be in the yyyy-MM-dd form; other text makes the parser throw ParseException to
     * the caller, and null or empty gives an empty string.
     */
    public static String tableDate(String dateStr, Locale locale) throws ParseException {
        String ret ="";
        if (dateStr!=null && !dateStr.equals("")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date d = df.parse(dateStr);
            SimpleDateFormat df2 = new SimpleDateFormat("d MMM yyyy",locale);
            ret = df2.format(d);
        }
        return ret;
    }

    public static String tableAmount(String amount, Locale local) {
        String ret = "";
        if (amount  !=null && !amount.equals(""))
        {
            // Number instances keep at most three fraction digits by default, so in a US locale
            // 1234.5 gives 1,234.50 and 1.23456 gives 1.235.
            NumberFormat nf = NumberFormat.getNumberInstance(local);
            nf.setMinimumFractionDigits(2);
            ret = nf.format(new BigDecimal(amount));
        }
        return ret;

    }

    public static String tableInteger(int in) {
        return new Integer(in).toString();
    }

    public static String tableAmount(BigDecimal amount, Locale local) {
        return tableAmount(amount.toString(), local);
    }



    /**
     * Null input throws inside the try and so also returns false.
     */
    public boolean IsValidTime(String strTS) {
        boolean ret = true;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setLenient(false);
        try {

            // The length check rejects 9:30 before parsing; with lenient parsing off, 25:00 fails
            // at the parser.
            if (strTS.length()!=5) {
                ret = false;
            }
            else {
                ParsePosition p = new ParsePosition(0);
                df.parse(strTS, p);
                if (p.getErrorIndex()!=-1 ) {
                    ret = false;
                }
                else {
                    // Requires all five characters to be consumed, so trailing text after the
                    // minutes also gives false.
                    if (p.getIndex()!=5)
                        ret = false;
                }
            }
        }
        catch (Exception e) {
            ret = false;
        }
        return ret;
    }
}
