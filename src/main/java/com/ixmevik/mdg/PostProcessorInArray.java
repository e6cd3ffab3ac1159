/*
 * Puts each post-processed MDGObject into the array slot fixed at construction.
 */
package com.ixmevik.mdg;

public class PostProcessorInArray implements PostProcessor
{
  Object[] array;
  int index;
  
  public PostProcessorInArray(MDGObject[] array, int index)
  {
    this.array = array;
    this.index = index;
  }
  
  
  public void postProcess(MDGObject mdg)
  {
    array[index] = mdg;
  }
  
}
