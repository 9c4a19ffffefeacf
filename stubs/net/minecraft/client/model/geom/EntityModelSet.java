// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.geom.EntityModelSet. Holds only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bakes model layers into part trees. The game reads layer definitions; this stand-in knows the humanoid
 * layers the mod bakes (player, slim player, armour stand) with their standard part names, pivots and boxes.
 */
public class EntityModelSet {
	public ModelPart bakeLayer(ModelLayerLocation location) {
		if (location.equals(ModelLayers.PLAYER)) return player(false);
		if (location.equals(ModelLayers.PLAYER_SLIM)) return player(true);
		// The armour stand is baked as a plain humanoid with four-wide arms. The game's armour
		// stand layer has thinner limbs plus its base plate and body sticks.
		if (location.equals(ModelLayers.ARMOR_STAND)) return humanoid(new LinkedHashMap<>(), 4);
		throw new IllegalArgumentException("No model for layer " + location);
	}

	private static ModelPart player(boolean slim) {
		Map<String, ModelPart> parts = new LinkedHashMap<>();
		int armWidth = slim ? 3 : 4;
		parts.put("ear", part(0, 0, 0, box(-3, -6, -1, 6, 6, 1, 0)));
		parts.put("cloak", part(0, 0, 0, box(-5, 0, -1, 10, 16, 1, 0)));
		parts.put("left_sleeve", part(5, slim ? 2.5F : 2, 0, box(-1, -2, -2, armWidth, 12, 4, 0.25F)));
		parts.put("right_sleeve", part(-5, slim ? 2.5F : 2, 0, box(1 - armWidth, -2, -2, armWidth, 12, 4, 0.25F)));
		parts.put("left_pants", part(1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0.25F)));
		parts.put("right_pants", part(-1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0.25F)));
		parts.put("jacket", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4, 0.25F)));
		return humanoid(parts, armWidth);
	}

	private static ModelPart humanoid(Map<String, ModelPart> extra, int armWidth) {
		Map<String, ModelPart> parts = new LinkedHashMap<>();
		parts.put("head", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8, 0)));
		parts.put("hat", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8, 0.5F)));
		parts.put("body", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4, 0)));
		parts.put("right_arm", part(-5, armWidth == 3 ? 2.5F : 2, 0, box(1 - armWidth, -2, -2, armWidth, 12, 4, 0)));
		parts.put("left_arm", part(5, armWidth == 3 ? 2.5F : 2, 0, box(-1, -2, -2, armWidth, 12, 4, 0)));
		parts.put("right_leg", part(-1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0)));
		parts.put("left_leg", part(1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0)));
		parts.putAll(extra);
		return new ModelPart(List.of(), parts);
	}

	private static ModelPart.Cube box(float x, float y, float z, float width, float height, float depth, float grow) {
		return new ModelPart.Cube(x, y, z, width, height, depth, grow);
	}

	private static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
		ModelPart part = new ModelPart(List.of(cube), Map.of());
		part.loadPose(PartPose.offset(x, y, z));
		return part;
	}
}
