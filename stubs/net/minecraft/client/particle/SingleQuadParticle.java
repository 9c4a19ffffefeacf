// Stand-in for Minecraft 1.21.1: net.minecraft.client.particle.SingleQuadParticle. Holds only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one camera-facing square of side 2 * quadSize. */
public abstract class SingleQuadParticle extends Particle {
	protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
	}

	@Override
	public void render(VertexConsumer buffer, Camera renderInfo, float partialTicks) {
		Vec3 camera = renderInfo.getPosition();
		float px = (float) (xo + (x - xo) * partialTicks - camera.x);
		float py = (float) (yo + (y - yo) * partialTicks - camera.y);
		float pz = (float) (zo + (z - zo) * partialTicks - camera.z);
		Quaternionf rotation = new Quaternionf(renderInfo.rotation());
		if (roll != 0.0F) rotation.rotateZ(oRoll + (roll - oRoll) * partialTicks);
		float size = getQuadSize(partialTicks);
		int light = getLightColor(partialTicks);
		vertex(buffer, rotation, px, py, pz, 1.0F, -1.0F, size, getU1(), getV1(), light);
		vertex(buffer, rotation, px, py, pz, 1.0F, 1.0F, size, getU1(), getV0(), light);
		vertex(buffer, rotation, px, py, pz, -1.0F, 1.0F, size, getU0(), getV0(), light);
		vertex(buffer, rotation, px, py, pz, -1.0F, -1.0F, size, getU0(), getV1(), light);
	}

	private void vertex(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float dx, float dy, float size, float u, float v, int light) {
		Vector3f corner = new Vector3f(dx, dy, 0.0F).rotate(rotation).mul(size).add(x, y, z);
		buffer.addVertex(corner.x(), corner.y(), corner.z()).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
	}

	public float getQuadSize(float scaleFactor) {
		return quadSize;
	}

	@Override
	public Particle scale(float scale) {
		quadSize *= scale;
		return super.scale(scale);
	}

	protected abstract float getU0();

	protected abstract float getU1();

	protected abstract float getV0();

	protected abstract float getV1();
}
