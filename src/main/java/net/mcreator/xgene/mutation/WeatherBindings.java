/*
 * Decides which ability fills each of the eight weather-manipulation slots, recomputed on every
 * call in three passes. Saved names come first, then the preferred ability for that slot, then any
 * remaining available ability in order. Each ability is used at most once.
 */
package net.mcreator.xgene.mutation;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

final class WeatherBindings {
    private static final Ability[] PREFERRED = {
            Ability.WEATHER_WIND_PULSE, Ability.WEATHER_RAZOR_GALE, Ability.WEATHER_RAINMAKER, Ability.WEATHER_TAILWIND,
            Ability.WEATHER_THUNDERBOLT, Ability.WEATHER_CYCLONE_SHIELD, Ability.WEATHER_TORNADO, Ability.WEATHER_BLIZZARD
    };

    static Ability slot(MutationData data, int index) {
        Ability[] slots = new Ability[AbilitySlots.COUNT];
        Set<Ability> used = EnumSet.noneOf(Ability.class);
        // A missing "slots" compound yields an empty tag, so every saved name misses and the later
        // passes fill the slots.
        CompoundTag saved = data.tag.getCompound("slots");
        for (int i = 0; i < slots.length; i++)
            for (Ability ability : Mutation.WEATHER_MANIPULATION.active())
                if (ability.name().equals(saved.getString("weather_manipulation" + i))
                        && ability.available(data, Mutation.WEATHER_MANIPULATION) && used.add(ability)) {
                    slots[i] = ability;
                    break;
                }
        // Example: if slot 0 saved an ability that is no longer available, it takes
        // WEATHER_WIND_PULSE if that is available and unused.
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null && PREFERRED[i].available(data, Mutation.WEATHER_MANIPULATION) && used.add(PREFERRED[i]))
                slots[i] = PREFERRED[i];
        Iterator<Ability> spare = Mutation.WEATHER_MANIPULATION.active().stream()
                .filter(a -> a.available(data, Mutation.WEATHER_MANIPULATION) && !used.contains(a)).iterator();
        // With fewer than eight available abilities, some slots stay null.
        for (int i = 0; i < slots.length; i++) if (slots[i] == null && spare.hasNext()) slots[i] = spare.next();
        // index must be 0 to 7, or the array access throws.
        return slots[index];
    }
}
