/*
 * Holds one instrument's notation id, used in descriptor URIs, and its tool id, used to pick the
 * descriptor type.
 */
package com.ixmevik.mdg.tools;

public class Instrument {
    private String _notation;
    private String _idTool;
    
    public Instrument(String notation, String idTool) {
        _notation = notation;
        _idTool = idTool;
    }

    public String getIdTool() {
        return _idTool;
    }
    
    public String getIdNotation() {
        return _notation;
    }
    
    public String toString() {
        return _notation + ":" + _idTool;
    }
}
