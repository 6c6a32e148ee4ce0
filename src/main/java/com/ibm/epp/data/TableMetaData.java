/*
 * Keeps, for each table column, its SQL type and its position, keyed by the upper-cased name so
 * lookups ignore case. It also keeps the names in the order they were added. ReadOnlyObject fills
 * one of these while scanning result-set metadata, then uses each index to place fetched values
 * into its value array.
 */
package com.ibm.epp.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * General metadata class where we can store array of columns and their type.
 * 
 */
public class TableMetaData {
    private static final String copyright = "Licensed materials - Property of Example Corp  " +
        "5655-FIN 5724-D96  (C) Copyright Example Corp. 2005,2011  All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Corp.";
    private ArrayList colNames = new ArrayList();
    private Map colNameTypeMap = new HashMap();

    /**
     * The list keeps the name as given but the map keys it upper-cased. Adding the same name twice
     * replaces the map entry but appends a second list entry, so size() counts it twice.
     */
    public void addColumnInfo(String colName, int type, int index) {
        colNameTypeMap.put(colName.toUpperCase(), new TypeAndIndex(type, index));
        colNames.add(colName);
    }

    public ITypeAndIndex getColumnInfo(String colName) {
        return (ITypeAndIndex) colNameTypeMap.get(colName.toUpperCase());
    }

    private static class TypeAndIndex implements ITypeAndIndex {
        private int type;
        private int index;

        public TypeAndIndex(int type, int index) {
            this.type = type;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public String toString() {
            return "Type=" + type + ", Index=" + index;
        }
    }

    public interface ITypeAndIndex {
        public int getIndex();

        public int getType();
    }

    public Iterator getColNames() {
        return colNames.listIterator();
    }

    /**
     * The count comes from the name list, not the map, and ReadOnlyObject sizes its value array
     * from it.
     */
    public int size() {
        return colNames.size();
    }

    /**
     * Entries come back in HashMap order, not column order, so callers must rely on getIndex() for
     * position.
     */
    public Iterator getTypeInfo() {
        return colNameTypeMap.values().iterator();
    }

    public String toString() {
        return colNameTypeMap.toString();
    }
}
