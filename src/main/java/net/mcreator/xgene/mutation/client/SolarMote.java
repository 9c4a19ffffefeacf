/*
 * Short-lived glowing particle that SunspotLayer spawns around players, either a bright
 * orange-gold mote or a near-black dark mote depending on the constructor flag. It always renders
 * full-bright in the translucent sheet and drifts under friction without block collision. It fades
 * over its final ticks and removes itself early when it comes close to a first-person viewer's
 * eyes.
 */
package net.mcreator.xgene.mutation.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

final class SolarMote extends TextureSheetParticle {
    private static final ResourceLocation SPRITE = ResourceLocation.fromNamespaceAndPath(
            "xgene", "particle/solar_mote");

    SolarMote(ClientLevel level, Vec3 position, Vec3 motion, boolean darkEnergy) {
        super(level, position.x, position.y, position.z);
        // The sprite is looked up directly in the particle atlas by location, so that texture has
        // to be stitched into the particle atlas.
        setSprite(((TextureAtlas) Minecraft.getInstance().getTextureManager()
                .getTexture(TextureAtlas.LOCATION_PARTICLES))
                .getSprite(SPRITE));
        xd = motion.x;
        yd = motion.y;
        zd = motion.z;
        hasPhysics = false;
        friction = 0.94f;
        // Lifetime is 14 to 25 ticks.
        lifetime = 14 + random.nextInt(12);
        // Dark motes are 0.025 to 0.055 in size; bright motes are 0.012 to 0.030.
        quadSize = darkEnergy
                ? 0.025f + random.nextFloat() * 0.030f
                : 0.012f + random.nextFloat() * 0.018f;
        if (darkEnergy) {
            setColor(0.005f, 0.006f, 0.012f);
        } else {
            setColor(1.0f, 0.57f + random.nextFloat() * 0.35f, 0.035f);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        return 0xf000f0;
    }

    @Override
    public void tick() {
        super.tick();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null
                && minecraft.options.getCameraType().isFirstPerson()
                && minecraft.player.getEyePosition().distanceToSqr(new Vec3(x, y, z)) < 0.81) {
            remove();
            return;
        }
        // Stays opaque until the last five ticks, then fades linearly: with lifetime 20 at age 17,
        // alpha is 0.6.
        alpha = Math.min(1.0f, (lifetime - age) / 5.0f);
    }
}
