package com.ixmevik.net;

import com.ixmevik.util.Request;

import java.util.Vector;

/**
 * Parameter names here carry no meaning of their own.
 */
public abstract interface RequestHandler
{
     public abstract void sendRequest(Request request, HttpResponseHandler httpresponsehandler, String s, long l, String s1);
 
     public abstract void sendIndexedRequest(Request request, HttpResponseHandler httpresponsehandler, int i, String s, long l, String s1);
 
     /**
      * Takes the same trailing arguments as sendRequest, but handles a whole Vector of requests in
      * one call.
      */
     public abstract void sendRequests(Vector vector, HttpResponseHandler httpresponsehandler, String s, long l, String s1);
}
