/*
 * Contract for sending requests with a response handler, body, timeout and data: one request, one
 * chosen by index, or several from a Vector.
 */
package com.ixmevik.net;

import com.ixmevik.util.Request;

import java.util.Vector;

public interface RequestHandler
{
     public void sendRequest(Request request, HttpResponseHandler handler, String body, long timeout, String data);
 
     public void sendIndexedRequest(Request request, HttpResponseHandler handler, int index, String body, long timeout, String data);
 
     public void sendRequests(Vector requests, HttpResponseHandler handler, String body, long timeout, String data);
}
