package com.ixmevik.mdg.server;

/**
 * A convenience class for alterning color attribute values.
 */
public class ColorExchanger {
	private String firstColor;
	private String secondColor;
	private int phase;
	
/**
 * Each color exchanger must have two colors defined at the
 * time of construction. Colors are passed in any HTML format
 * supported by the browser, like <code>red</code> or
 * <code>#FF0000</code>.
 */
	public ColorExchanger(String firstColor, String secondColor) {
		this.firstColor = firstColor;
		this.secondColor = secondColor;
		phase = 1;
		}
	
/**
 * Calling this method toggles the color and makes the exchanger
 * cycle between two different colors.
 */
	public final String getColor() {
		switch (phase) {
			case 1:
				phase = 2;
				return firstColor;
			default:
				phase = 1;
				return secondColor;
		}
	}

/**
 * Resets the color. Next request to getColor() will
 * return the first color defined at the time of construction.
 */
	public final void reset() {
		phase = 1;
	}
}
