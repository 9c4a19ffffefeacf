// Stand-in for Minecraft 1.21.1: net.minecraft.world.damagesource.DamageSources. Holds only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
	private final RegistryAccess registryAccess;

	// The damage-type registry is looked up on each call, as the data-driven types may be loaded after this is made.
	public DamageSources(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

	public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key)); }
	public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), entity); }
	public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
		return new DamageSource(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), directEntity, causingEntity);
	}
	/**
	 * Every call builds a fresh source here. The game builds the source for each fixed type, such
	 * as inFire, generic, magic, fall or genericKill, once in its constructor and returns that
	 * same object each time.
	 */
	public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
	public DamageSource generic() { return source(DamageTypes.GENERIC); }
	public DamageSource magic() { return source(DamageTypes.MAGIC); }
	public DamageSource fall() { return source(DamageTypes.FALL); }
	public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
	public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
	public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
	public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
	public DamageSource thrown(Entity projectile, Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
	public DamageSource indirectMagic(Entity source, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, source, causing); }
	public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
}
