package com.ixmevik.util;

import com.ixmevik.log.Log;

/** 
* A mutable int holder. 
*/ 
public class MutableInteger { 
  public int value; 

  public MutableInteger() { 
    this.value = 0; 
  } 

  public MutableInteger(int initialValue) { 
    this.value = initialValue; 
  } 

  /**
   * Returns this so calls can be chained. Incrementing past Integer.MAX_VALUE wraps to
   * Integer.MIN_VALUE.
   */
  public final MutableInteger increment() {
	value++;
	return this;
  }
  /** 
  * Sets the value and logs the change when debugging is enabled. 
  */ 
  public final void setValue(int newValue) {
    // Writing the public field directly skips this debug log.
    value = newValue;
    if (Log.isDebugEnabled()){
      // hashCode is not overridden, so this is the identity hash and tells instances apart in the
      // log.
      Log.debug("status@" + this.hashCode() + ":new value is:" + value);
    }
  }

  public final int getValue() {
    return this.value;
  }

  public final String toString() {
    return (Integer.toString(value));
  }
}
