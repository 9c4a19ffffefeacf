// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.MobEffectInstance. Holds only the members this mod calls.
package net.minecraft.world.effect;

import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
	public static final int INFINITE_DURATION = -1;
	private final Holder<MobEffect> effect;
	private int duration, amplifier;
	private boolean ambient, visible, showIcon;
	private MobEffectInstance hiddenEffect;

	public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
	public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this(effect, duration, amplifier, ambient, visible, showIcon, null); }
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon, MobEffectInstance hiddenEffect) {
		this.effect = effect; this.duration = duration; this.amplifier = Math.max(0, Math.min(255, amplifier));
		this.ambient = ambient; this.visible = visible; this.showIcon = showIcon; this.hiddenEffect = hiddenEffect;
	}
	public MobEffectInstance(MobEffectInstance other) { this.effect = other.effect; setDetailsFrom(other); }

	private void setDetailsFrom(MobEffectInstance other) {
		duration = other.duration; amplifier = other.amplifier; ambient = other.ambient;
		visible = other.visible; showIcon = other.showIcon;
	}

	public Holder<MobEffect> getEffect() { return effect; }
	public int getDuration() { return duration; }
	public int getAmplifier() { return amplifier; }
	public boolean isAmbient() { return ambient; }
	public boolean isVisible() { return visible; }
	public boolean showIcon() { return showIcon; }
	public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
	public String getDescriptionId() { return effect.value().getDescriptionId(); }
	private boolean isShorterDurationThan(MobEffectInstance other) {
		return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
	}

	/** Merges a newly applied instance into this one; true when something changed. A weaker but longer one is kept hidden underneath. */
	public boolean update(MobEffectInstance other) {
		// The game only logs a warning for a different effect and carries on, while this stub
		// throws.
		if (!effect.equals(other.effect)) throw new IllegalArgumentException("This method should only be called for matching effects!");
		boolean changed = false;
		if (other.amplifier > amplifier) {
			// Here the current instance is hidden when it is the shorter of the two. The game
			// hides it when the new, stronger instance is the shorter one, which keeps a weaker
			// but longer effect underneath.
			if (isShorterDurationThan(other)) {
				MobEffectInstance oldHidden = hiddenEffect;
				hiddenEffect = new MobEffectInstance(this);
				hiddenEffect.hiddenEffect = oldHidden;
			}
			amplifier = other.amplifier; duration = other.duration; changed = true;
		} else if (isShorterDurationThan(other)) {
			if (other.amplifier == amplifier) { duration = other.duration; changed = true; }
			else if (hiddenEffect == null) { hiddenEffect = new MobEffectInstance(other); changed = true; }
			else changed = hiddenEffect.update(other);
		}
		if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
		if (other.visible != visible) { visible = other.visible; changed = true; }
		if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
		return changed;
	}

	/** One tick of the effect on the entity: applies it when due and counts the duration down; false once it has run out. */
	public boolean tick(LivingEntity entity, Runnable onExpirationRunnable) {
		if (hasRemainingDuration()) {
			int left = isInfiniteDuration() ? entity.tickCount : duration;
			// When applyEffectTick answers false, the game removes the effect from the entity.
			// This stub sets the duration to zero instead and lets the countdown below run.
			if (effect.value().shouldApplyEffectTickThisTick(left, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) duration = 0;
			tickDownDuration();
			if (duration == 0 && hiddenEffect != null) {
				setDetailsFrom(hiddenEffect);
				hiddenEffect = hiddenEffect.hiddenEffect;
				onExpirationRunnable.run();
			}
		}
		return hasRemainingDuration();
	}
	private boolean hasRemainingDuration() { return isInfiniteDuration() || duration > 0; }
	private void tickDownDuration() {
		if (hiddenEffect != null) hiddenEffect.tickDownDuration();
		if (!isInfiniteDuration()) duration--;
	}
	public void onEffectStarted(LivingEntity entity) { effect.value().onEffectStarted(entity, amplifier); }

	public Tag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", effect.getRegisteredName());
		tag.putByte("amplifier", (byte) amplifier);
		tag.putInt("duration", duration);
		tag.putBoolean("ambient", ambient);
		tag.putBoolean("show_particles", visible);
		tag.putBoolean("show_icon", showIcon);
		if (hiddenEffect != null) tag.put("hidden_effect", hiddenEffect.save());
		return tag;
	}
	public static MobEffectInstance load(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		Holder<MobEffect> effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).orElse(null);
		if (effect == null) return null;
		MobEffectInstance hidden = tag.contains("hidden_effect", Tag.TAG_COMPOUND) ? load(tag.getCompound("hidden_effect")) : null;
		return new MobEffectInstance(effect, tag.getInt("duration"), tag.getByte("amplifier") & 255, tag.getBoolean("ambient"),
				tag.getBoolean("show_particles"), tag.getBoolean("show_icon"), hidden);
	}

	@Override public boolean equals(Object o) {
		return this == o || o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
				&& ambient == other.ambient && visible == other.visible && showIcon == other.showIcon && effect.equals(other.effect);
	}
	@Override public int hashCode() { return Objects.hash(effect, duration, amplifier, ambient, visible, showIcon); }
	/**
	 * The game puts non-ambient before ambient, then finite before infinite, then shorter first,
	 * and breaks ties by effect color. This stub compares only the ambient flag or the duration.
	 */
	@Override public int compareTo(MobEffectInstance other) {
		return (duration > 32147 || other.duration > 32147) && ambient == other.ambient
				? Boolean.compare(ambient, other.ambient) : Integer.compare(duration, other.duration);
	}
	@Override public String toString() {
		String text = getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
		return text + (!visible ? ", Particles: false" : "") + (!showIcon ? ", Show Icon: false" : "");
	}
}
