// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.boss.wither.WitherBoss. Holds only the members this mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
	public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); setHealth(getMaxHealth()); }
	public static AttributeSupplier.Builder createAttributes() {
		// Leaves out the game's flying speed 0.6 and follow range 40.
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0).add(Attributes.MOVEMENT_SPEED, 0.6F).add(Attributes.ARMOR, 4.0);
	}
}
