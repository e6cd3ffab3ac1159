package com.ixmevik.mdg;

/**
 * Gets an MDGObject once it is fetched, e.g. to put it into its slot of an array or into the
 * object that embeds it.
 */
public interface PostProcessor
{
  void postProcess(MDGObject mdg);
}
