// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.HitResult. Holds only the members this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
	protected final Vec3 location;

	protected HitResult(Vec3 location) {this.location = location;}

	public abstract HitResult.Type getType();
	public Vec3 getLocation() {return location;}

	public enum Type {MISS, BLOCK, ENTITY}
}
