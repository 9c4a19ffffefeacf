// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.attributes.RangedAttribute. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
	private final double minValue, maxValue;

	public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
		super(descriptionId, defaultValue);
		this.minValue = minValue; this.maxValue = maxValue;
		if (minValue > maxValue) throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
		if (defaultValue < minValue || defaultValue > maxValue) throw new IllegalArgumentException("Default value must be within the range");
	}
	@Override public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); }
}
