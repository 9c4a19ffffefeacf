/*
 * Stores each player's storm eye style in their mutation data, clamps every value into a fixed
 * range, and sends the style to the owner on login and to any player who starts tracking them.
 */
package net.mcreator.xgene.mutation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "xgene")
public final class WeatherEyeSettings {
    /** Storm eye glow placement and size, in skin pixels. */
    public record Style(float verticalOffset, float width, float height, float spacing) {
        /**
         * The centre row is 4.16 minus the offset, so an offset of 2 gives 2.16 and a positive
         * offset moves the glow up.
         */
        public float centerYPixels() { return 4.16F - verticalOffset; }
    }

    public static final Style DEFAULT = new Style(0, 1.76F, .96F, 4.16F);

    private static float clamp(float value, float minimum, float maximum, float fallback) {
        // NaN or infinity takes the fallback; finite values are clamped into [minimum, maximum].
        return Float.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
    }

    public static Style clean(Style style) {
        return new Style(clamp(style.verticalOffset, -4, 4, 0),
                clamp(style.width, .25F, 4, DEFAULT.width),
                clamp(style.height, .25F, 4, DEFAULT.height),
                clamp(style.spacing, 0, 6, DEFAULT.spacing));
    }

    static Style of(ServerPlayer player) {
        CompoundTag tag = MutationData.of(player).tag.getCompound("weatherEyeStyle");
        // An empty or absent compound gives DEFAULT; stored values are clamped again on read.
        return tag.isEmpty() ? DEFAULT : clean(new Style(tag.getFloat("verticalOffset"),
                tag.getFloat("width"), tag.getFloat("height"), tag.getFloat("spacing")));
    }

    static void update(ServerPlayer player, Style style) {
        // The style is cleaned before it is stored and broadcast, so saved and sent values always
        // agree.
        Style safe = clean(style);
        CompoundTag tag = new CompoundTag();
        tag.putFloat("verticalOffset", safe.verticalOffset); tag.putFloat("width", safe.width);
        tag.putFloat("height", safe.height); tag.putFloat("spacing", safe.spacing);
        MutationData.of(player).tag.put("weatherEyeStyle", tag);
        WeatherNetwork.eyeStyle(player, safe);
    }

    @SubscribeEvent public static void track(PlayerEvent.StartTracking event) {
        // The viewer receives the target's style when it starts tracking that player.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target)
            WeatherNetwork.eyeStyleTo(viewer, target, of(target));
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) WeatherNetwork.eyeStyleTo(player, player, of(player));
    }
}
