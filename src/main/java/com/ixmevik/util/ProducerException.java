/*
 * Exception carrying an integer state code, whose message and toString text both come from
 * NonBlockingFactory.retState2String of that code.
 */
package com.ixmevik.util;

import com.ixmevik.exceptions.NestedException;

public class ProducerException extends NestedException {
	private int state = 0;
	public ProducerException (int state) {
		super(NonBlockingFactory.retState2String(state));
		this.state = state;
	}
	public String toString() {
		return "ProducerException: " + NonBlockingFactory.retState2String(state);
	}
	public int getState() {
		return state;
	}
	private static final long serialVersionUID = 1; 
}
