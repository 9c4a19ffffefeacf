/*
 * Converts between packed 0xRRGGBB colours, "#RRGGBB" strings and 0–1 float vectors, and picks the
 * colour each visual effect kind is drawn in. The player's chosen energy colour is read from
 * MutationData through of. Both forEffect callers and particle use that colour, and particle swaps
 * certain particle types for coloured dust. Strings that fail valid fall back to DEFAULT white
 * instead of throwing.
 */
package net.mcreator.xgene.mutation;

import java.util.Locale;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

public final class EnergyColour {
	public static final int DEFAULT = 0xFFFFFF;
	public static final int OPTIC_RED = 0xFF1414;
	public static final int ICE_BLUE = 0x52C7FF;
	private EnergyColour() {}
	/**
	 * Accepts exactly a hash followed by six hex digits of either case, so "#ff1414" passes while
	 * "ff1414", "#FFF" or null fail; rgb relies on this so parseInt never throws.
	 */
	public static boolean valid(String value) {
		if (value == null || value.length() != 7 || value.charAt(0) != '#') return false;
		for (int i = 1; i < 7; i++) {
			char c = value.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')))
				return false;
		}
		return true;
	}
	public static String hex(int rgb) {
		// Masking drops any bits above the low 24, so 0x80FF1414 also yields "#FF1414".
		return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
	}
	public static int rgb(String value) {
		return valid(value) ? Integer.parseInt(value.substring(1), 16) : DEFAULT;
	}
	/**
	 * Splits the channels into 0–1 floats; 0xFF8A19 becomes (1.0, 138/255 ≈ 0.541, 25/255 ≈
	 * 0.098).
	 */
	public static Vector3f vector(int rgb) {
		return new Vector3f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F);
	}
	static int of(ServerPlayer player) {
		return MutationData.of(player).energyRgb();
	}
	/**
	 * Kinds tied to generated energy take the player's colour and all other kinds use fixed
	 * colours. The switch has no default branch, so it must list every Kind, and a new constant
	 * fails compilation until it is placed here.
	 */
	public static int forEffect(MutationVisuals.Kind kind, int energyRgb) {
		return switch (kind) {
			case TELEPORT, RETURN_MARK, PSYCHIC_BARRIER_HIT, PSYCHIC_CRUSH, PSYCHIC_GRIP, WIND_TOUCHDOWN, FLIGHT_TOUCHDOWN, PHYSICAL_BARRIER, METAL_IMPACT, MAGNETIC, MAGNETIC_PULSE, PSYCHIC, PSYCHIC_WAVE, PSYCHIC_FLIGHT, GENERATED_FLIGHT, GENERATED_BOLT, GENERATED_BEAM, ENERGY_LIGHT, ENERGY_PULSE, ENERGY_SHIELD, ENERGY_INTAKE, ENERGY_STREAM, ENERGY_SHIELD_HIT, SPARKLING, SPARKLE_PROJECTILE, FIREWORK_IMPACT, FIREWORK_CHARGE, FIREWORK_BOOM, FIREWORK_HEAL ->
				energyRgb;
			case OPTIC_CHARGE, OPTIC_IMPACT -> OPTIC_RED;
			case DIAMOND, DIAMOND_HIT, ICE_CAST, ICE_IMPACT, FROST_NOVA, FREEZE, ICE_WALL -> ICE_BLUE;
			case FIRE_CAST, FIRE_IMPACT, FIRE_WAVE, FIRE_BURST -> 0xFF8A19;
			case HEAL, RECOVERY -> 0x4DF266;
			case SPEED, DASH, SONIC_FIELD -> 0x52A6FF;
			case SOLAR_PROJECTILE, SOLAR_IMPACT, SOLAR_AURA, SOLAR_CHARGE, SOLAR_BURST, SOLAR_BEAM, SOLAR_TOUCHDOWN -> 0xFFD342;
			case VANISH, SONIC, SONIC_BURST, LEAP, LAND -> 0xD6F5FF;
			case STEEL, SLAM -> 0xB8C4D6;
			case LIGHTNING, DISCHARGE -> 0x63CAFF;
			case MENTAL_SHIELD, MENTAL_IMPACT, MENTAL_CONFUSION, MENTAL_WAVE -> 0xEE79FF;
			case CLAW_SLASH, CLAW_EXTEND -> 0xF5DEAB;
		};
	}
	/**
	 * Only the psychic, magnetic and two portal particle types are replaced by dust in the
	 * player's energy colour; every other option is returned unchanged. Dust input keeps its own
	 * scale, and the others get 0.75.
	 */
	static ParticleOptions particle(ServerPlayer player, ParticleOptions requested) {
		if (requested != MutationEffects.PSYCHIC && requested != MutationEffects.MAGNETIC
				&& requested != ParticleTypes.PORTAL && requested != ParticleTypes.REVERSE_PORTAL)
			return requested;
		float size = requested instanceof DustParticleOptions dust ? dust.getScale() : 0.75F;
		return new DustParticleOptions(vector(of(player)), size);
	}
}
