/*
 * Passes each post-processed MDGObject to its owner's setQuote at a fixed index.
 */
package com.ixmevik.mdg;

class PostProcessorInObject implements PostProcessor
{
  MDGObject owner;
  int index;
  
  PostProcessorInObject(MDGObject owner, int index)
  {
    this.owner = owner;
    this.index = index;
  }
  
  
  public void postProcess(MDGObject mdg)
  {
    owner.setQuote(index, mdg);
  }
  
 
}
