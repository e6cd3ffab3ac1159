/*
 * Keeps each tool's descriptor setting (one of the three int constants below) and the request
 * tuning values in a ValueContainer. The container is built from a user hash and the shared
 * DescriptorProperties table. DescriptorGetter reads a tool's setting through getDescriptorValue
 * and the tuning values through getInteger. setDescriptorValue and setProperty write only into the
 * user hash. The tool list itself comes from MDGToolBox.ToolList, which getTools, getIdTools and
 * toString walk.
 */
package com.ixmevik.mdg.tools;

import com.ixmevik.log.Log;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.ValueContainer;

import java.util.Enumeration;

public class DescriptorConfig extends ValueContainer {
    public static final int IGNORE_DESCRIPTOR = 0;
    public static final int GENERAL_DESCRIPTOR = 1;
    public static final int TOOL_DESCRIPTOR = 2;

    /**
     * Receives every value written by setDescriptorValue and setProperty; the constructor adds it
     * to the container before the descriptor table.
     */
    private HashPropertyGetter _hash = new HashPropertyGetter("UserConfig");
    
    public DescriptorConfig() {
        super("DescriptorConfig");
        
        addElement(_hash);
        addElement(DescriptorProperties.getValueDescriptorHash());
    }

    /**
     * A tool id with no property at all is logged and reported as IGNORE_DESCRIPTOR, so callers
     * never see an error for unknown tools.
     */
    public int getDescriptorValue(String idTool) {
        if (!hasProperty(idTool)) {
            if (Log.isWarnEnabled()) {
                Log.warn("Couldn't find descriptor value for idTool "
                        + idTool + " in getDescriptorValue; returning " +
                        "IGNORE_DESCRIPTOR");
            }
            
            return IGNORE_DESCRIPTOR;
        }
        
        return getInteger(idTool).intValue();
    }
    
    /**
     * This method and getIdTools both walk ToolList.keys(), so while ToolList is unchanged the
     * entry at index i here belongs to the id at index i there.
     */
    public String[] getTools() {
        String[] toolArr = new String[MDGToolBox.ToolList.size()];
        int i = 0;
        
        for (Enumeration e = MDGToolBox.ToolList.keys();
                e.hasMoreElements();) {
            toolArr[i++] = MDGToolBox.ToolList.get(e.nextElement()).toString();
        }
            
        return toolArr;
    }

    public String[] getIdTools() {
        String[] toolIds = new String[MDGToolBox.ToolList.size()];
        int i = 0;
        
        for (Enumeration e = MDGToolBox.ToolList.keys();
                e.hasMoreElements();) {
            toolIds[i++] = e.nextElement().toString();
        }
        
        return toolIds;
    }

    /**
     * Null or empty ids, and ids missing from ToolList, are logged and dropped; a valid value is
     * stored as its decimal string, e.g. 2 becomes "2".
     */
    public void setDescriptorValue(String idTool, int value) {
        if (idTool == null || idTool.length() <= 0) {
            if (Log.isWarnEnabled()) {
                Log.warn("Received null or empty string for idTool in setDescriptorValue");
            }
            
            return;
        }

        if (MDGToolBox.ToolList.containsKey(idTool)) {
            _hash.put(idTool, Integer.toString(value));
        }
        else {
            if (Log.isWarnEnabled()) {
                Log.warn("Couldn't find tool name for idTool " + idTool);
            }
        }
    }
    
    /**
     * Writes any name without checking it against ToolList, so it can also set keys such as
     * CHUNK_SIZE or MAX_RETRIES.
     */
    public void setProperty(String propName, String value) {
        _hash.put(propName, value);
    }

    /**
     * Any value other than 1 or 2, including negative ones, maps to "IGNORE_DESCRIPTOR".
     */
    public String id2String(int value) {
        String strValue;
        
        switch(value) {
            case TOOL_DESCRIPTOR:
                strValue = "TOOL_DESCRIPTOR";
                break;
            case GENERAL_DESCRIPTOR:
                strValue = "GENERAL_DESCRIPTOR";
                break;
            case IGNORE_DESCRIPTOR:
            default:
                strValue = "IGNORE_DESCRIPTOR";
                break;
        }
        
        return strValue;
    }
    
    /**
     * Yields one "id=>NAME;" entry per tool in ToolList key order; a tool set to 1 gives
     * "<id>=>GENERAL_DESCRIPTOR;".
     */
    public String toString() {
        String[] idTools = getIdTools();
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < idTools.length; i++) {
            buf.append(idTools[i] + "=>" +
                    id2String(getDescriptorValue(idTools[i])) + ";");
        }
        
        return buf.toString();
    }
}
