// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.LightningBolt. No fire or damage is dealt by the stand-in. Holds only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
	private int life = 2, flashes;

	public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
		super(type, level);
		this.flashes = random.nextInt(3) + 1;
	}

	public void setVisualOnly(boolean visualOnly) {}

	@Override
	public void tick() {
		super.tick();
		life--;
		if (life < 0) {
			if (flashes == 0) discard();
			else if (life < -random.nextInt(10)) { flashes--; life = 1; }
		}
	}
	@Override protected void readAdditionalSaveData(CompoundTag tag) {}
	@Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
