package com.ixmevik.mdg.tools;

/**
 * Pairs a notation id with its tool id. Neither can change after construction, and toString gives
 * "notation:idTool".
 */
public class Instrument {
    private String _notation;
    private String _idTtool;
    
    public Instrument(String notation, String idTool) {
        _notation = notation;
        _idTtool = idTool;
    }

    public String getIdTool() {
        return _idTtool;
    }
    
    public String getIdNotation() {
        return _notation;
    }
    
    public String toString() {
        return _notation + ":" + _idTtool;
    }
}
