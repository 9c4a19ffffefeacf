// Stand-in for Minecraft 1.21.1: net.minecraft.client.particle.Particle. Holds only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A short-lived effect that moves by its velocity each tick (no block collision) until its lifetime runs out. */
public abstract class Particle {
	protected final ClientLevel level;
	protected double xo;
	protected double yo;
	protected double zo;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	protected boolean onGround;
	protected boolean hasPhysics = true;
	protected boolean removed;
	protected float bbWidth = 0.6F;
	protected float bbHeight = 1.8F;
	protected final RandomSource random = RandomSource.create();
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float alpha = 1.0F;
	protected float roll;
	protected float oRoll;
	protected float friction = 0.98F;
	protected boolean speedUpWhenYMotionIsBlocked;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		setSize(0.2F, 0.2F);
		setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
	}

	public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		this(level, x, y, z);
		// The speeds are kept exactly as given; the game adds random spread to them, rescales the
		// result and adds 0.1 upward before adding the given speeds back.
		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;
	}

	public Particle scale(float scale) {
		setSize(0.2F * scale, 0.2F * scale);
		return this;
	}

	public void setColor(float red, float green, float blue) {
		rCol = red;
		gCol = green;
		bCol = blue;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (age++ >= lifetime) {
			remove();
		} else {
			yd -= 0.04 * gravity;
			// The flags onGround and speedUpWhenYMotionIsBlocked are ignored here; the game uses
			// them to slow or speed up sideways drift.
			move(xd, yd, zd);
			xd *= friction;
			yd *= friction;
			zd *= friction;
		}
	}

	public abstract void render(VertexConsumer buffer, Camera renderInfo, float partialTicks);

	public abstract ParticleRenderType getRenderType();

	public void remove() {
		removed = true;
	}

	protected void setSize(float width, float height) {
		bbWidth = width;
		bbHeight = height;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void move(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	protected int getLightColor(float partialTick) {
		return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
	}

	public boolean isAlive() {
		return !removed;
	}
}
