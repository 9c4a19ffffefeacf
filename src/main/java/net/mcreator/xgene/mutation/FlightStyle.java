/*
 * A style's id is its lowercase name, for example TWO_ARM gives "two_arm"; find returns null when
 * no id matches, and translation keys are built from the id.
 */
package net.mcreator.xgene.mutation;

import java.util.Locale;

/**
 * Visual flight poses.
 */
public enum FlightStyle {
	LEVITATION, ONE_ARM, TWO_ARM, TORPEDO;
	public final String id = name().toLowerCase(Locale.ROOT);
	public static FlightStyle find(String id) {
		for (FlightStyle style : values()) if (style.id.equals(id)) return style;
		return null;
	}
	public String translationKey() {return "flight_style.xgene." + id;}
}
