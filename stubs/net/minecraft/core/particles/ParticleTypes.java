// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.ParticleTypes. Holds only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Each constant registers itself in BuiltInRegistries.PARTICLE_TYPE under its vanilla id.
public class ParticleTypes {
	public static final SimpleParticleType CLOUD = register("cloud", false);
	public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
	public static final SimpleParticleType END_ROD = register("end_rod", false);
	public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
	public static final SimpleParticleType FIREWORK = register("firework", false);
	public static final SimpleParticleType FLAME = register("flame", false);
	public static final SimpleParticleType FLASH = register("flash", false);
	public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
	public static final SimpleParticleType POOF = register("poof", false);
	public static final SimpleParticleType PORTAL = register("portal", false);
	public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
	public static final SimpleParticleType SMALL_FLAME = register("small_flame", false);
	public static final SimpleParticleType SMOKE = register("smoke", false);
	public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
	public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
	public static final SimpleParticleType SPLASH = register("splash", false);
	public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
	/**
	 * These three are plain anonymous types without the codec and stream codec the game's carry,
	 * and the shorter list means numeric ids from getId can differ from the game's.
	 */
	public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) {});
	public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) {});
	public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<ItemParticleOption>(false) {});

	private static SimpleParticleType register(String name, boolean overrideLimiter) {
		return register(name, new SimpleParticleType(overrideLimiter));
	}

	private static <T extends ParticleType<?>> T register(String name, T type) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
	}
}
