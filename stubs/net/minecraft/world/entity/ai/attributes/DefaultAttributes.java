// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.ai.attributes.DefaultAttributes. Holds only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
	/**
	 * Only these ten entity types have suppliers here, whereas the game holds one for every living
	 * entity type; any other type makes getSupplier throw.
	 */
	private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
	static {
		SUPPLIERS.put(EntityType.ARMOR_STAND, ArmorStand.createAttributes().build());
		SUPPLIERS.put(EntityType.COW, Cow.createAttributes().build());
		SUPPLIERS.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
		SUPPLIERS.put(EntityType.GUARDIAN, Guardian.createAttributes().build());
		SUPPLIERS.put(EntityType.HUSK, Zombie.createAttributes().build());
		SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
		SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
		SUPPLIERS.put(EntityType.WARDEN, Warden.createAttributes().build());
		SUPPLIERS.put(EntityType.WITHER, WitherBoss.createAttributes().build());
		SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
	}

	public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
		AttributeSupplier supplier = SUPPLIERS.get(type);
		if (supplier == null) throw new IllegalStateException("No attribute supplier for " + type);
		return supplier;
	}
}
