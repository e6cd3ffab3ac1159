/*
 * Sends each formatted log message as one datagram to a host and port given as "host:port" or as
 * two arguments. setConnectionData resolves the host and creates the socket. append reconnects,
 * encodes with ISO-8859-1 and sends, counting failures in lostMessages and keeping the last one
 * for getLastException.
 */
package com.ixmevik.log;

import com.ixmevik.exceptions.NestedRuntimeException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;


public class UDPAppender extends AppenderBase {
    private int port;
    private DatagramSocket socket;
    private InetAddress address;
    private String encoding = "ISO-8859-1";
    private Exception  lastException;
    private int lostMessages;


    public UDPAppender(String initString) throws NestedRuntimeException {
        String host =null;
        int  port=-1;
        init(initString);
        try {
            // Splits at the first colon, e.g. "loghost:5140" gives host "loghost" and port 5140; a
            // missing colon or non-numeric port becomes NestedRuntimeException.
            host=this.appenderSetup.substring(0,this.appenderSetup.indexOf(":"));
            port=new Integer( this.appenderSetup.substring(
            this.appenderSetup.indexOf(":")+1,this.appenderSetup.length())
            ).intValue();
            if (this.formatterSetup != null) {
                this.setFormatter(this.formatterSetup);
            }
        } catch (Exception ex) {
            throw new NestedRuntimeException("Wrong Setup for UDPAppender: "+this.appenderSetup);
        }
        // Called outside the try so resolve and socket errors keep their own messages and causes.
        setConnectionData(host,port);
    }

    public UDPAppender(String destHost,int destPort) throws NestedRuntimeException {
        setConnectionData(destHost, destPort);
    }

    /**
     * The host is resolved before the socket is touched, so an unknown host leaves any previous
     * socket open; otherwise the old socket is closed first. The socket ends disconnected, and
     * append connects it again.
     */
    public final void setConnectionData(String destHost,int destPort)  {
        this.port = destPort;
        try {
            address = InetAddress.getByName(destHost);
        } catch (UnknownHostException ex) {
            if (Logger.log.isErrorEnabled())
                Logger.log.error("UDPAppender cannot resolve host "+destHost,ex);
            throw new NestedRuntimeException("cannot resolve host "+destHost,ex);
        }
        try {
            if (socket != null)
                socket.close();
            socket = new DatagramSocket();
            socket.connect(address, port);
        } catch (SocketException e) {
            if (Logger.log.isErrorEnabled())
                Logger.log.error("UDPAppender cannot create Socket",e);
            throw new NestedRuntimeException("Cannot create socket",e);
        }
        if (socket != null)
             socket.disconnect();
    }

    public final synchronized void append(Logger logger,Level prio,
                        String message,Throwable t) {
        socket.connect( address, port);
        try {
            // getBytes replaces characters outside ISO-8859-1, and a message too large for one
            // datagram makes send fail and counts as lost.
            byte[] txmsg=getFormatter().format(logger,prio,message,t).getBytes(encoding);
            DatagramPacket pack= new DatagramPacket(txmsg,txmsg.length,address,port);
            socket.send(pack);
        } catch (Exception ex) {
            lostMessages++;
            lastException=ex;
        }
    }


    public final int getLostMessages() {
        return lostMessages;
    }

    public final void close() {
        if (socket != null)
            socket.close();
    }


    public Exception  getLastException() {
        Exception temp=lastException;
        this.lastException=null;
        return temp;
    }

    public String toString() {
        return "UDPAppender";
    }

}
