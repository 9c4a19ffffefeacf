/*
 * Renders a lightning bolt by asking `LightningShape` for seeded segments and drawing one rod
 * model for each, stretched and oriented to fit. Each segment is transformed within its own
 * push/pop pair: it is moved relative to the camera, its direction replaces +Y, the model is
 * scaled to the segment's length and width, and the rod's own axis is first turned onto +Y.
 * Drawing stops at `maxSegments`.
 */
package net.mcreator.xgene.mutation.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.xgene.mutation.LightningShape;
import net.mcreator.xgene.mutation.MutationModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/// Draws a seeded lightning bolt out of rod models, one model per segment.
final class LightningRenderer {
    private static final MutationModel[] RODS = {
            MutationModel.LIGHTNING_ROD_1, MutationModel.LIGHTNING_ROD_2,
            MutationModel.LIGHTNING_ROD_3, MutationModel.LIGHTNING_ROD_4,
            MutationModel.LIGHTNING_ROD_5
    };

    private LightningRenderer() { }

    /// Returns the number of segments drawn, at most `maxSegments`.
    static int draw(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 from, Vec3 offset, long seed, int maxSegments) {
        int drawn = 0;
        for (LightningShape.Segment segment : LightningShape.create(from, offset, seed)) {
            // The cap is checked before drawing, so exactly `maxSegments` rods at most are drawn;
            // skipped segments do not count.
            if (drawn >= maxSegments) break;
            Vec3 direction = segment.end().subtract(segment.start()); double length = direction.length();
            // Near-zero segments are skipped because their direction cannot be normalised.
            if (length < 1.0E-3) continue;
            direction = direction.scale(1 / length);
            Vec3 local = segment.start().subtract(camera);
            Vec3 cylinder = LightningShape.rodAxis(segment.rod());
            pose.pushPose();
            pose.translate(local.x, local.y, local.z);
            // Matrices apply to vertices in reverse order: the rod axis is aligned to +Y first,
            // then scaled, then turned onto the segment direction.
            pose.mulPose(new Quaternionf().rotationTo(0, 1, 0,
                    (float) direction.x, (float) direction.y, (float) direction.z));
            // Scaling Y by length / 1.0625 stretches a model extent of 1.0625 along Y to exactly
            // the segment length; width scales X and Z alike.
            pose.scale(segment.width(), (float) (length / 1.0625), segment.width());
            pose.mulPose(new Quaternionf().rotationTo((float) cylinder.x, (float) cylinder.y, (float) cylinder.z, 0, 1, 0));
            // Drawn with the packed full-bright light value, so the bolt ignores world lighting.
            MutationModelRenderer.draw(RODS[segment.rod()], pose, buffers, 0xF000F0);
            pose.popPose();
            drawn++;
        }
        return drawn;
    }
}
