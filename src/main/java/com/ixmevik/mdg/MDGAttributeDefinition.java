package com.ixmevik.mdg;

/**
 * Type id and format group of one attribute of an MDGObject.
 */
public class MDGAttributeDefinition {

	private int type;
	private String formatGroup;
	/** Position of the attribute in its value lines. */
	int index;

	MDGAttributeDefinition(int index, int type, String formatGroup) {
		this.index = index;
		this.type = type;
		// An empty format group means none.
		this.formatGroup = formatGroup != null && formatGroup.length() > 0 ? formatGroup : null;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeId2Name(type);
	}

	/**
	 * @return the format group, or null if the attribute has none
	 */
	public String getFormatGroup() {
		return formatGroup;
	}

	/**
	 * The name of an MDG type id: 1 String, 2 Int, 3 Float, 4 Date, 5 Time, 6 DateTime, 7 Quote
	 * (embedded object), 8 Boolean, 9 ZDate, 10 ZTime, 101 StringArray.
	 */
	public static String typeId2Name(int type) {
		switch (type) {
			case 1: return "String";
			case 2: return "Int";
			case 3: return "Float";
			case 4: return "Date";
			case 5: return "Time";
			case 6: return "DateTime";
			case 7: return "Quote";
			case 8: return "Boolean";
			case 9: return "ZDate";
			case 10: return "ZTime";
			case 101: return "StringArray";
			default: return "Unknown" + type;
		}
	}
}
