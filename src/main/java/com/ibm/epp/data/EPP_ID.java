/*
 * Wraps a numeric record identifier and keeps it in three forms at once: a primitive long, a boxed
 * Long and a String. Each constructor fills all three through the matching setId overload.
 * Equality and hashing look only at the long value, and -1 marks the shared INVALID id.
 */
package com.ibm.epp.data;

/**
 * Numeric identifier of EPP records.
 * 
 */
public class EPP_ID {
    private static final String copyright = "Licensed materials - Property of Example Corp  " +
        "5655-FIN 5724-D96  (C) Copyright Example Corp. 2005,2011  All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final long INVALID_ID = -1;
    public static final EPP_ID INVALID = new EPP_ID(INVALID_ID);
    private long idInt;
    private Long idInteger;
    private String idString;

    public EPP_ID(long id) {
        setId(id);
    }

    public EPP_ID(Long id) {
        setId(id);
    }

    public EPP_ID(String id) {
        setId(id);
    }

    private void setId(long id) {
        idInt = id;
        idInteger = new Long(id);
        idString = String.valueOf(id);
    }

    /**
     * A null Long is rejected here, because longValue() throws NullPointerException.
     */
    private void setId(Long id) {
        idInteger = id;
        idInt = id.longValue();
        idString = String.valueOf(id);
    }

    private void setId(String id) {
        // null or empty ids are treated as 0
        if (id == null || id.equals(""))
            id = "0";
        // The text is kept exactly as given, so "007" prints as "007" while getId() returns 7.
        // Text that is not a number makes Long.valueOf throw NumberFormatException.
        idString = id;
        idInteger = Long.valueOf(id);
        idInt = idInteger.longValue();
    }

    public long getId() {
        return idInt;
    }

    public Long getIdObj() {
        return idInteger;
    }

    public String toString() {
        return idString;
    }

    /**
     * Only the numeric value is compared, so new EPP_ID("007") equals new EPP_ID(7L).
     */
    public boolean equals(Object id) {
        return id != null && id instanceof EPP_ID && ((EPP_ID) id).getId() == getId();
    }

    public int hashCode() {
        return Long.hashCode(idInt);
    }

    /**
     * Only -1 counts as invalid; the 0 produced from a null or empty string passes this check.
     */
    public boolean isValidId() {
        return idInt != INVALID_ID;
    }

    /**
     * The parsed value must be strictly positive, so "0", "-1", "abc" and null all give false.
     */
    public static boolean isValidNumericId(String s) {
        try {
            return Long.valueOf(s).longValue() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void main(String[] args) {
        EPP_ID id1 = new EPP_ID(112233445566778899L);
        System.out.println(id1.toString());
        System.out.println("" + id1);
    }

}
