package com.ixmevik.mdg;

/**
 * One format group of the server's format list: a pattern, and for numbers optional
 * sub-definitions that apply to values up to their max (inclusive if include is set).
 */
class FormatDefinition
{
  String name;
  double max;
  boolean include;
  String pattern;
  boolean number;
  FormatDefinition[] subDefinitions;

  FormatDefinition(String name, double max, boolean include, boolean number, String pattern,
                   FormatDefinition[] subDefinitions)
  {
    this.name = name;
    this.max = max;
    this.include = include;
    this.number = number;
    this.pattern = pattern;
    this.subDefinitions = subDefinitions;
  }

  /**
   * The pattern for a value: that of the first sub-definition whose range holds the absolute
   * value, else the own pattern. E.g. with PRICE_SMALL (max 1) 0.87 gets the pattern of
   * PRICE_SMALL and 54.32 that of the next sub-definition.
   */
  String getPattern(double value)
  {
    double abs = Math.abs(value);
    if (subDefinitions != null)
      for (int i = 0; i < subDefinitions.length; i++)
      {
        FormatDefinition sub = subDefinitions[i];
        if (abs < sub.max || (sub.include && abs == sub.max))
          return sub.getPattern(value);
      }
    return pattern;
  }
}
