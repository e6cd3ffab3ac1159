/*
 * Holds one format definition (name, maximum, include and number flags, pattern and nested
 * sub-definitions), where only the pattern can change after construction. It is built directly or
 * copied recursively from a FormatDefinition; that copy marks the top node as the default and
 * every nested node as not default. Equality and hashing cover all fields and the whole
 * sub-definition tree, while isEqualToFormatDefinition checks correspondence with a
 * FormatDefinition and ignores both the pattern and the default flag.
 */
package com.ixmevik.mdg;

import java.util.Arrays;

public final class MutableFormatDefinition
{
  private final String name;
  private final double max;
  private final boolean include;
  private String pattern;
  private final boolean number;
  private final boolean isDefault;
      
  /**
   * Never null when built from a FormatDefinition, where a missing array becomes an empty one; the
   * public constructor stores whatever array it is given.
   */
  private final MutableFormatDefinition[] subDefinitions;
  
  
  public MutableFormatDefinition
    ( String name, double max, boolean include, boolean number
        , boolean isDefault, String pattern, MutableFormatDefinition[] subDefinitions)
  {
    this.name = name;
    this.max = max;
    this.include = include;
    this.number = number;
    this.isDefault = isDefault;
    this.pattern = pattern;
    this.subDefinitions = subDefinitions;
  }
      
  
  /**
   * Constructs MutableFormatDef that is equivalent (has the same values as) the 
   * given FormatDefinition.
   * 
   * @param definition must not be null
   */
  MutableFormatDefinition(FormatDefinition definition)
  {
    // The copied top-level node is the default definition.
    this(definition, true);
  }
  
  
  /**
   * Recurses through the sub-definition tree with isDefault false, so only the outermost node ends
   * up marked as default.
   */
  private MutableFormatDefinition(FormatDefinition definition, boolean isDefault)
  {
    if (definition == null)
      throw new IllegalArgumentException
          ("Can't create MutableFormatDefinition from null FormatDefinition.");
      
    this.name = definition.name;
    this.max = definition.max;
    this.include = definition.include;
    this.pattern = definition.pattern;
    this.number = definition.number;
    this.isDefault = isDefault;
    
    if (definition.subDefinitions != null)
    {
      this.subDefinitions = new MutableFormatDefinition[definition.subDefinitions.length];
      for (int i = 0; i < definition.subDefinitions.length; i++)
      {
        this.subDefinitions[i] = new MutableFormatDefinition(definition.subDefinitions[i], false);        
      }
    }
    else subDefinitions = new MutableFormatDefinition[0];
  }
    
  
  public boolean isDefaultDefinition()
  {
    return isDefault;
  }
  
  
  public MutableFormatDefinition[] getSubDefinitions()
  {
    return this.subDefinitions;
  }
  
  
  public String getName()
  {
    return this.name;
  }
  
  
  public double getMax()
  {
    return this.max;
  }
  
  
  public boolean includes()
  {
    return this.include;
  }
  
  
  public String getPattern()
  {
    return pattern;
  }
  
  
  public void setPattern(String pattern)
  {
    // Blank input such as "  " is rejected as well as null.
    if (pattern == null || pattern.trim().length() == 0)
      throw new IllegalArgumentException("Can't set invalid pattern: " + this.pattern);
      
    // Stored trimmed, so " a " and "a" end up as the same pattern.
    pattern = pattern.trim();
    if (!this.pattern.equals(pattern)) this.pattern = pattern;
  }
  
  
  public boolean isNumber()
  {
    return this.number;
  }
  
  
  public boolean equals(Object o)
  {
    if (!(o instanceof MutableFormatDefinition)) return false;
    MutableFormatDefinition mfd = (MutableFormatDefinition) o;
    // Comparing boxed Doubles keeps equals consistent with hashCode's doubleToLongBits: NaN equals
    // NaN, but 0.0 and -0.0 differ. Arrays.equals calls equals on each sub-definition, so the
    // whole tree is compared.
    return (name.equals(mfd.name)
        && (new Double(max)).equals(new Double(mfd.max))
        && include == mfd.include
        && pattern.equals(mfd.pattern)
        && number == mfd.isNumber()
        && isDefault == mfd.isDefault
        && Arrays.equals(subDefinitions, mfd.subDefinitions));
  }
  
  
  public int hashCode()
  {
    int result = 17;
    result = 31*result + name.hashCode();
    // Folds the 64-bit pattern of max into an int by XORing its high and low halves.
    long l = Double.doubleToLongBits(max);
    result = 31*result + (int) (l ^ (l >>> 32));
    result = 31*result + (include ? 1 : 0);
    result = 31*result + pattern.hashCode();
    result = 31*result + (number ? 1 : 0);
    result = 31*result + (isDefault ? 1 : 0);
    result = 31*result + Arrays.hashCode(subDefinitions);
    
    return result;
  }
  
  
  public String toString()
  {
    return "[name=" + name + ", max=" + max + ", include=" + include
        + ", pattern=" + pattern + ", isNumber=" + number + "]"; 
  }
  
  
  /**
   * @param definition
   * @return true if && only if this MutableFormatDefinition corresponds to the
   *   given FormatDefinition, which may be null, in name, max, include, number
   *   and sub-definitions (the pattern is not compared).
   */
  public boolean isEqualToFormatDefinition(FormatDefinition definition)
  {
    // A null definition never matches.
    if (definition == null) return false;
    
    // Here max is compared with ==, unlike equals, so NaN never matches and 0.0 matches -0.0.
    if (  this.name.equals(definition.name)
          && this.include == definition.include
          && this.max == definition.max
          && this.number == definition.number)
    {
      // A null sub-definition array matches only an empty array on this side.
      if (definition.subDefinitions == null)
      {
        if (this.subDefinitions.length != 0) return false;
      }
      else if (  definition.subDefinitions.length != this.subDefinitions.length) 
      {
        return false;
      }
      else
      {
        for (int i = 0; i < this.subDefinitions.length; i++)
        {
          // Compares sub-definitions pairwise in order, recursing, and stops at the first
          // mismatch.
          if (!(this.subDefinitions[i].isEqualToFormatDefinition(definition.subDefinitions[i])))
            return false;
        }
      }
    }
    else return false;
    
    return true;
  }
  
  
}
