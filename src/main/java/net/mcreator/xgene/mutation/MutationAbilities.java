/*
 * Handles mutation ability input on the server. input takes a key press or release for an ability
 * slot and routes it to the handler family that owns the chosen ability, checking ownership,
 * level, cooldown and energy before it spends energy, sets cooldowns, awards experience and syncs
 * to the client. Instant abilities run through execute, which returns a Result whose xp decides
 * the award; area, electric, targeted, attract and repel are the helpers it shares. Short-lived
 * per-player state (toggled forms, held beam, armed slam, blink window, return point) lives in
 * MutationRuntime, while levels, energy and cooldowns live in MutationData. tickHeld and tickSlam
 * continue held optic beams and airborne slams on later calls by comparing the game time against
 * deadlines stored in the runtime, and opticRecoil reshapes the player's vertical motion while a
 * beam fires.
 */
package net.mcreator.xgene.mutation;

import net.mcreator.xgene.mutation.mixin.FloatingTickAccessor;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

final class MutationAbilities {
	static final double OPTIC_RANGE = 15.0D;
	/**
	 * Item tag key for xgene:magnetic_items in the item registry; membership is decided by data,
	 * not by code.
	 */
	private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> METAL_ITEMS =
			net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_items"));
	private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> METAL_ARMOR =
			net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("xgene", "magnetic_armor"));
	/**
	 * The four worn armor slots that armored scans from head to feet. The scan stops at the first
	 * match, so the order only affects how soon it returns.
	 */
	private static final net.minecraft.world.entity.EquipmentSlot[] ARMOR = {
			net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
			net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET};

	/**
	 * index is the ability slot, and active is true on press and false on release. Slot 8 is let
	 * through even when AbilitySlots.valid rejects it.
	 */
	static void input(ServerPlayer player, int index, boolean active) {
		// Slot 8 is the form toggle key
		if (!AbilitySlots.valid(index) && index != 8)
			return;
		MutationRuntime rt = MutationRuntime.of(player);
		// Release path. Magnetic offense gets the release first, and if it consumes it nothing
		// else runs. Otherwise magnetic sources let go, and a held beam stops only if it was
		// started from this same slot.
		if (!active) {
			if (MagneticOffense.release(player, index))
				return;
			MagneticSources.release(player, index);
			if (rt.heldSlot == index)
				rt.stopHolding();
			return;
		}
		MutationData data = MutationData.of(player);
		Mutation gene = data.selected();
		// canUse rejects dead, spectating or non-mutant players and those still inside the
		// selection delay. The selected gene must also be owned, so a stale selection cannot cast.
		if (!canUse(player, data) || gene == null || !data.owns(gene))
			return;
		if ((gene == Mutation.TELEKINESIS || gene == Mutation.TELEPATHY) && !PsychicProtection.canCast(player)) {
			MutationManager.hint(player, "The Dense Helmet suppresses your psychic powers.");
			return;
		}
		MutationLoadouts.Binding loadout = MutationLoadouts.casting(data.tag);
		// A casting loadout binding overrides the slot lookup entirely. Without one, slot 8 maps
		// to the gene's toggle ability and any other slot to the ability assigned to that slot.
		Ability ability = loadout != null ? loadout.ability() : index == 8 ? gene.toggle() : data.slot(gene, index);
		if (ability == null)
			return;
		// Phasing sends every ability to its own handler before the unlock-level, cooldown and
		// energy checks below, so any gating for it happens there.
		if (gene == Mutation.PHASING) {
			PhasingPowers.input(player, ability);
			return;
		}
		// An ELECTRIC ability on an advanced-speed gene is kept out of the elemental handler and
		// falls through to the checks below.
		if (ElementalSettings.handles(ability) && (ability != Ability.ELECTRIC || !SpeedControl.advanced(gene))) {
			ElementalPowers.input(player, ability, index);
			return;
		}
		if (WeatherSettings.handles(ability)) {
			WeatherPowers.input(player, ability);
			return;
		}
		// Every family handler up to SpeedPowers is reached before the unlock-level check, so any
		// level gating for those abilities must be done by the handler itself.
		if (MagneticSettings.handles(ability) || ability == Ability.METAL || ability == Ability.METAL_RUBBLE) {
			MagneticPowers.input(player, ability, index);
			return;
		}
		if (SpeedPowers.handles(ability)) {
			SpeedPowers.input(player, gene, ability);
			return;
		}
		int level = data.level(gene);
		long now = MutationManager.now(player);
		// The unlock check applies only to abilities that reach this point. It happens before the
		// energy, sonic field, mind message and sustained routes, so all of those need the level.
		if (level < ability.unlockLevel()) {
			MutationManager.hint(player, ability.title + " unlocks at level " + ability.unlockLevel() + ".");
			return;
		}
		if (EnergyPowers.handles(ability)) {
			EnergyPowers.input(player, ability, index);
			return;
		}
		if (ability == Ability.SONIC_FIELD) {
			TieredPowers.toggleField(player);
			return;
		}
		if (ability == Ability.MIND_MESSAGE) {
			PsychicNetwork.openChat(player);
			return;
		}
		// Sustained abilities go to PsychicPowers.toggle with no cooldown or energy check at this
		// point.
		if (ability.sustained()) {
			PsychicPowers.toggle(player, ability);
			return;
		}
		// Turning off a form that is already active comes before the cooldown and energy checks
		// and spends nothing, so a form can always be turned off. This also means that any toggle
		// reaching the code below is an activation.
		if (ability.toggle() && rt.toggled.contains(gene)) {
			toggle(player, rt, gene);
			MutationNetwork.sync(player);
			return;
		}
		// Non-toggle Sunspot abilities require Sunspot Form to be in the toggled set.
		if (gene == Mutation.SUNSPOT && !ability.toggle() && !rt.toggled.contains(Mutation.SUNSPOT)) {
			MutationManager.hint(player, "Activate Sunspot Form first with Sneak + G.");
			return;
		}
		// Follow-up blinks and marking a return point are free and skip the cooldown
		boolean rapidFollowup = ability == Ability.RAPID_BLINK && now < rt.rapidUntil;
		boolean returning = ability == Ability.RETURN && (rt.returnPoint == null || now >= rt.returnUntil);
		// Both free cases cost 0 energy. Other abilities use a configured magnetic energy value if
		// one exists, and otherwise the ability's own energy.
		int energy = rapidFollowup || returning ? 0
				: MagneticSettings.configured(ability) ? MagneticSettings.integer(ability, "energy") : ability.energy;
		// Only a rapid follow-up skips the cooldown check. Marking a return point still waits for
		// any cooldown, for example one set by the previous teleport back.
		if (!rapidFollowup && now < data.readyAt(ability)) {
			MutationManager.hint(player, ability.title + " is on cooldown.");
			return;
		}
		if (data.energy() < energy) {
			MutationManager.hint(player, "You need " + energy + " mutation energy.");
			return;
		}
		// Grip passes the cooldown and energy checks but spends nothing here; the hand-off to
		// PsychicPowers.startGrip takes over from this point.
		if (ability == Ability.GRIP) {
			PsychicPowers.startGrip(player, index);
			return;
		}
		// A second press on the same slot only pushes the hold deadline forward. A new hold resets
		// recoil state and sets nextBeam to now, so the next tickHeld fires at once. Energy is
		// spent by tickHeld, not here.
		if (ability == Ability.CONTINUOUS || ability == Ability.CHARGED) {
			if (rt.held == ability && rt.heldSlot == index) {
				rt.refreshHold(now);
				return;
			}
			rt.held = ability;
			rt.resetOpticRecoil();
			rt.heldSlot = index;
			rt.heldSince = now;
			rt.refreshHold(now);
			rt.nextBeam = now;
			return;
		}
		if (ability.toggle()) {
			// Turning on Magnetic Field also requires enough energy for the field's level-based
			// upkeep, on top of the toggle's own energy check above.
			if (ability == Ability.MAGNETIC_FIELD_TOGGLE && !rt.toggled.contains(gene)
					&& data.energy() < MagneticSettings.fieldUpkeep(level)) {
				MutationManager.hint(player, "You need " + MagneticSettings.fieldUpkeep(level)
						+ " energy to activate Magnetic Field.");
				return;
			}
			toggle(player, rt, gene);
			MutationManager.spend(data, now, energy, true);
			MutationNetwork.sync(player);
			return;
		}
		// A FAILED result returns before any visuals, energy spend, cooldown or experience, so a
		// failed cast costs nothing.
		Result result = execute(player, rt, ability, level, now, returning, rapidFollowup);
		if (result == Result.FAILED)
			return;
		MutationVisuals.cast(player, ability);
		MutationManager.spend(data, now, energy, true);
		if (!returning && !rapidFollowup)
			data.cooldown(ability, now + 20L * ability.cooldown(level));
		// Only SUCCESS (2), HIT (3) and ADVANCED (5) award experience, under the ability's enum
		// name. CAST gives 0.
		if (result.xp > 0)
			MutationManager.award(player, gene, ability.name(), result.xp);
		MutationNetwork.sync(player);
	}

	static boolean canUse(ServerPlayer player, MutationData data) {
		// selectionReady is a game-time value in the tag. When the key is absent, getLong yields
		// 0, which never blocks.
		return player.isAlive() && !player.isSpectator() && data.mutant()
				&& MutationManager.now(player) >= data.tag.getLong("selectionReady");
	}

	/**
	 * Outcome of an instant cast. xp is the experience awarded to the selected gene; FAILED also
	 * tells input to skip spending energy and setting a cooldown.
	 */
	private enum Result {
		FAILED(0), CAST(0), SUCCESS(2), HIT(3), ADVANCED(5);

		final int xp;

		Result(int xp) {
			this.xp = xp;
		}
	}

	private static void toggle(ServerPlayer player, MutationRuntime rt, Mutation gene) {
		// Set.remove returns true when the gene was active, so activated is its inverse. The
		// removal itself turns the form off.
		boolean activated = !rt.toggled.remove(gene);
		if (activated) {
			// Speed, claw and celestial preparation runs before the gene is added to the toggled
			// set.
			if (TieredPowers.isSpeed(gene))
				TieredPowers.prepareSpeed(player, gene);
			if (ClawPowers.isClaws(gene))
				ClawPowers.prepare(rt, gene);
			CelestialPowers.prepareForm(player, gene);
			// Diamond Skin and Organic Steel are mutually exclusive forms
			if (gene == Mutation.DIAMOND_SKIN)
				rt.toggled.remove(Mutation.ORGANIC_STEEL);
			if (gene == Mutation.ORGANIC_STEEL)
				rt.toggled.remove(Mutation.DIAMOND_SKIN);
			rt.toggled.add(gene);
			if (gene == Mutation.SUNSPOT)
				SolarFlight.update(player, true);
		} else {
			CelestialPowers.deactivated(player, gene);
		}
		// Claws show particles only on extension. Every other gene bursts its particle both on
		// activation and on deactivation.
		if (ClawPowers.isClaws(gene)) {
			if (activated)
				MutationEffects.clawExtension(player);
		} else {
			ParticleOptions particle = switch (gene) {
				case DIAMOND_SKIN -> ParticleTypes.END_ROD;
				case ORGANIC_STEEL -> MutationEffects.SILVER;
				case MAGNETISM -> MutationEffects.MAGNETIC;
				case JUBILEE -> MutationEffects.HEAL;
				case SUNSPOT -> new DustParticleOptions(new Vector3f(1.0F, 0.67F, 0.05F), 0.8F);
				default -> MutationEffects.BLUE;
			};
			MutationEffects.burst(player, particle, player.getBoundingBox().getCenter(), 12, 0.42D);
		}
		// Magnetic flight is refreshed on both activation and deactivation, after the toggled set
		// has been updated.
		if (gene == Mutation.MAGNETISM)
			MagneticField.updateFlight(player);
		if (activated) {
			MutationVisuals.Kind visual = switch (gene) {
				case DIAMOND_SKIN -> MutationVisuals.Kind.DIAMOND;
				case ORGANIC_STEEL -> MutationVisuals.Kind.STEEL;
				case MAGNETISM -> MutationVisuals.Kind.MAGNETIC;
				case JUBILEE -> MutationVisuals.Kind.SPARKLING;
				case SUNSPOT -> MutationVisuals.Kind.SOLAR_AURA;
				case CLAWS -> MutationVisuals.Kind.CLAW_EXTEND;
				default -> MutationVisuals.Kind.SPEED;
			};
			// Magnetism sends a network field effect sized to the Magnetic Field radius instead of
			// the follow visual chosen above.
			if (gene == Mutation.MAGNETISM) {
				MagneticNetwork.effect(player, MagneticNetwork.Kind.FIELD, player.position(), player.position(),
						MagneticSettings.radius(Ability.MAGNETIC_FIELD_TOGGLE), 20, -1, 0);
			} else {
				MutationVisuals.follow(player, visual, 0.65D, 12);
			}
		}
		MutationEffects.sound(player,
				ClawPowers.isClaws(gene) ? SoundEvents.IRON_TRAPDOOR_OPEN
						: gene == Mutation.JUBILEE ? SoundEvents.FIREWORK_ROCKET_LAUNCH
								: gene == Mutation.SUNSPOT ? SoundEvents.BEACON_POWER_SELECT
										: SoundEvents.AMETHYST_BLOCK_CHIME,
				1.2F);
		if (SpeedControl.advanced(gene)) {
			SpeedControl.activated(player, activated);
		}
		// An advanced speed gene that is turned on while focused gets the focus hint. Every other
		// case reports the toggle ability's title with active or inactive.
		MutationManager.hint(player,
				SpeedControl.advanced(gene) && activated && SpeedControl.focused(player)
						? gene.title + " \u00b7 slow-time focus active \u00b7 Speed Focus key: full speed"
						: gene.toggle().title + (activated ? " active" : " inactive"));
		MutationNetwork.appearance(player);
	}

	private static Result execute(ServerPlayer player, MutationRuntime rt, Ability ability, int level, long now,
			boolean returning, boolean rapidFollowup) {
		// The position is captured before any movement, so dash trails, leap bursts, movement
		// tracking and return marking all use where the player stood when casting.
		var start = player.position();
		return switch (ability) {
			// These psychic casts report only CAST or FAILED, so they never award experience from
			// this path.
			case MIND_SENSE, MIND_READING, PSYCHIC_PAIN, CONFUSION, ILLUSION, DOMINATION, OVERLOAD, CRUSH ->
				PsychicPowers.cast(player, ability, level) ? Result.CAST : Result.FAILED;
			case PUSH, PULL, THROW -> PsychicPowers.force(player, ability, level) ? Result.CAST : Result.FAILED;
			case SPARKLES, TRIPLE_SPARKLES, SOLAR_BLAST -> {
				CelestialShots.launch(player, ability, level);
				if (ability != Ability.SOLAR_BLAST)
					MutationEffects.sound(player, SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.3F);
				yield Result.CAST;
			}
			case SPARKING_BOOM -> {
				// This only schedules the boom: it stores a time 8 ticks ahead in
				// rt.sparkingBoomAt and plays the charge visual.
				rt.sparkingBoomAt = now + 8L;
				player.swing(InteractionHand.MAIN_HAND);
				MutationVisuals.follow(player, MutationVisuals.Kind.FIREWORK_CHARGE, 0.65D, 8);
				yield Result.CAST;
			}
			case SOLAR_FLARE -> {
				CelestialPowers.solarBurst(player, false);
				yield Result.CAST;
			}
			case SOLAR_NOVA -> {
				// The nova is stored to go off 30 ticks from now, and the glow lasts 4 ticks
				// longer (34) so it covers the burst.
				rt.solarNovaAt = now + 30L;
				rt.solarGlowUntil = now + 34L;
				MutationNetwork.appearance(player);
				MutationVisuals.follow(player, MutationVisuals.Kind.SOLAR_CHARGE, 1.1D, 30);
				yield Result.CAST;
			}
			case RECOVERY -> {
				float before = player.getHealth();
				// Recovery fails at full health. Healing is (level + 1) times the suppression
				// multiplier, capped by RegenerationRules; at level 3 with multiplier 1 that asks
				// for 4. If health does not actually rise, the cast fails and costs nothing.
				if (before >= player.getMaxHealth())
					yield Result.FAILED;
				player.heal(RegenerationRules.cappedHealing(before, player.getMaxHealth(),
						(level + 1) * HealingSuppression.multiplier(player, level)));
				if (player.getHealth() <= before)
					yield Result.FAILED;
				MutationEffects.burst(player, MutationEffects.HEAL, player.getBoundingBox().getCenter(), 20, 0.48D);
				MutationEffects.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.45F);
				yield Result.ADVANCED;
			}
			case LUNGE -> {
				// The selected gene is stored so the 6-tick lunge window can be credited to the
				// gene that started it.
				rt.lungeGene = MutationData.of(player).selected();
				MutationEffects.move(player, 0.95D, 0.16D);
				rt.lungeUntil = now + 6L;
				MutationEffects.sound(player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.3F);
				yield Result.CAST;
			}
			case FRENZY -> {
				// Frenzy needs a target within 4 blocks. It then queues three strikes starting one
				// tick later, tracked through the runtime frenzy fields.
				var target = MutationEffects.aim(player, 4.0D, 0.3F).target();
				if (target == null)
					yield Result.FAILED;
				rt.frenzyGene = MutationData.of(player).selected();
				rt.frenzyTarget = target;
				rt.frenzyRemaining = 3;
				rt.frenzyNext = now + 1L;
				rt.frenzyAwarded = false;
				rt.frenzyStrike = 0;
				yield Result.CAST;
			}
			case DASH -> {
				// Dash speed is 1.8 from level 5 and 1.28 below that, and the vertical value is
				// always 0.13.
				MutationEffects.move(player, level >= 5 ? 1.8D : 1.28D, 0.13D);
				trackAbilityMovement(rt, ability, start, now);
				MutationEffects.line(player, MutationEffects.BLUE, start.add(0.0D, 0.35D, 0.0D),
						start.add(player.getLookAngle().scale(2.0D)), 0.28D, 0.1D);
				MutationEffects.sound(player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F);
				yield Result.CAST;
			}
			case FIREBOLT, ICE_SHARD, METAL -> {
				// Firebolt from level 2 sets a 60-tick fire resistance window. ICE_SHARD and METAL
				// both use the snowball sound.
				if (ability == Ability.FIREBOLT && level >= 2)
					rt.fireResistanceUntil = now + 60L;
				MutationProjectiles.launch(player, ability, level);
				MutationEffects.sound(player,
						ability == Ability.FIREBOLT ? SoundEvents.BLAZE_SHOOT : SoundEvents.SNOWBALL_THROW, 1.4F);
				yield Result.CAST;
			}
			case METAL_RUBBLE -> {
				MutationData data = MutationData.of(player);
				// When the ammo is empty, gathering is tried once. The cast fails only if it is
				// still empty afterwards, and each success uses one ammo.
				if (data.magneticAmmo() == 0)
					MagneticAmmo.gather(player);
				if (data.magneticAmmo() == 0) {
					MutationManager.hint(player, "Metal Rubble needs a gathered iron material or a nearby iron drop.");
					yield Result.FAILED;
				}
				data.magneticAmmo(data.magneticAmmo() - 1);
				MutationProjectiles.launch(player, ability, level);
				MutationEffects.sound(player, SoundEvents.SNOWBALL_THROW, 1.1F);
				yield Result.CAST;
			}
			case FLAME_WAVE, FLAME_BURST, FROST_NOVA, DISCHARGE, PSYCHIC_WAVE, MAGNETIC_PULSE, SONIC, SONIC_BURST ->
				area(player, rt, ability, level, now, 0.0D);
			case ICE_WALL -> {
				if (!IceWallBlock.raise(player)) {
					MutationManager.hint(player, "Ice Wall needs clear space three blocks ahead.");
					yield Result.FAILED;
				}
				MutationEffects.sound(player, SoundEvents.GLASS_PLACE, 0.75F);
				yield Result.SUCCESS;
			}
			case SLAM -> {
				// On the ground, or when air slams are blocked, the slam hits at once with no fall
				// bonus.
				if (player.onGround() || !canSlamInAir(player))
					yield area(player, rt, ability, level, now, 0.0D);
				// Airborne: arm the slam and resolve it on landing
				rt.slamUntil = now + 100L;
				// slamPeak is Y plus the fall distance so far, which estimates the height where
				// the fall began. tickSlam keeps raising it, and landSlam turns it into the drop.
				rt.slamPeak = player.getY() + player.fallDistance;
				MutationEffects.sound(player, SoundEvents.IRON_GOLEM_ATTACK, 0.75F);
				yield Result.CAST;
			}
			case FLASH_FREEZE -> {
				// The freeze needs an aimed target within 10 blocks. Slowness and weakness apply
				// even if the 5 damage is blocked, but only damage that lands yields ADVANCED.
				var target = MutationEffects.aim(player, 10.0D, 0.28F).target();
				if (target == null)
					yield Result.FAILED;
				boolean advanced = MutationEffects.hurt(player, target, 5.0F);
				MutationEffects.effect(target, MobEffects.MOVEMENT_SLOWDOWN, 40, 4);
				MutationEffects.effect(target, MobEffects.WEAKNESS, 40, 1);
				MutationEffects.ring(player, ParticleTypes.SNOWFLAKE, target.position().add(0.0D, 0.3D, 0.0D), 0.65D);
				MutationEffects.ring(player, MutationEffects.BLUE, target.position().add(0.0D, 1.2D, 0.0D), 0.65D);
				MutationVisuals.emit(player, MutationVisuals.Kind.FREEZE, target.position(), Vec3.ZERO, 0.75D, 40,
						target.getId());
				MutationEffects.sound(player, SoundEvents.GLASS_BREAK, 0.85F);
				yield advanced ? Result.ADVANCED : Result.CAST;
			}
			case BLINK, RAPID_BLINK -> {
				var target = MutationEffects.blinkDestination(player,
						ability == Ability.RAPID_BLINK ? 9 : level >= 4 ? 18 : level >= 2 ? 12 : 8);
				if (!MutationEffects.teleport(player, target)) {
					MutationManager.hint(player, "There is no safe blink destination.");
					yield Result.FAILED;
				}
				// The first rapid blink opens a 60-tick window for one follow-up. The follow-up
				// sets rapidUntil to 0, so there is never a third free blink.
				if (ability == Ability.RAPID_BLINK)
					rt.rapidUntil = rapidFollowup ? 0L : now + 60L;
				// A follow-up yields CAST and no experience, the opening rapid blink ADVANCED, and
				// a plain blink SUCCESS.
				yield rapidFollowup ? Result.CAST : ability == Ability.RAPID_BLINK ? Result.ADVANCED : Result.SUCCESS;
			}
			case RETURN -> {
				if (returning) {
					// The point is stored with its dimension and expires 600 ticks (30 seconds)
					// later, after which the next press marks again.
					rt.returnPoint = start;
					rt.returnDimension = player.level().dimension();
					rt.returnUntil = now + 600L;
					MutationEffects.ring(player, ParticleTypes.PORTAL, start, 0.75D);
					MutationManager.hint(player, "Return point marked for 30 seconds.");
					yield Result.CAST;
				}
				// Teleporting back fails in another dimension or when teleport refuses. The point
				// is kept on failure, so it can be tried again before it expires.
				if (rt.returnDimension != player.level().dimension()
						|| !MutationEffects.teleport(player, rt.returnPoint)) {
					MutationManager.hint(player, "Your return point is unavailable.");
					yield Result.FAILED;
				}
				// Clearing the point after a successful return makes the next press mark a new
				// one.
				rt.returnPoint = null;
				yield Result.ADVANCED;
			}
			case OPTIC -> {
				OpticControl.onCast(player, level);
				OpticBeamCombat.cast(player, ability, level, true, true);
				yield Result.CAST;
			}
			case DIAMOND_STRIKE -> {
				// Charge is reset only when the earlier window has already ended. Recasting inside
				// an active window keeps the charge built up and restarts the 100-tick window.
				if (now >= rt.diamondStrikeUntil)
					rt.diamondCharge = 0.0F;
				rt.diamondStrikeUntil = now + 100L;
				MutationEffects.burst(player, MutationEffects.BLUE, player.getBoundingBox().getCenter(), 12, 0.28D);
				MutationManager.hint(player, "Diamond Strike ready for your next melee hit.");
				yield Result.CAST;
			}
			case BRACE -> {
				rt.braceUntil = now + 30L;
				MutationEffects.burst(player, ParticleTypes.END_ROD, player.getBoundingBox().getCenter(), 12, 0.35D);
				MutationEffects.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F);
				yield Result.CAST;
			}
			case VANISH -> {
				// Duration is in seconds by level: 8, 12 from level 2, 18 from level 4 and 25 from
				// level 5. Level 4 gives 360 ticks.
				int duration = level >= 5 ? 25 : level >= 4 ? 18 : level >= 2 ? 12 : 8;
				var active = player.getEffect(MobEffects.INVISIBILITY);
				// The cast fails without cost if the current invisibility is infinite or already
				// lasts at least as long as this one would.
				if (active != null && (active.isInfiniteDuration() || active.getDuration() >= 20 * duration))
					yield Result.FAILED;
				if (!player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20 * duration, 0, false, false, true)))
					yield Result.FAILED;
				// The effect instance now on the player is stored in the runtime, not the one
				// built above.
				rt.invisibility = player.getEffect(MobEffects.INVISIBILITY);
				MutationEffects.burst(player, ParticleTypes.CLOUD, player.getBoundingBox().getCenter(), 10, 0.32D);
				MutationEffects.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.75F);
				yield Result.SUCCESS;
			}
			case ELECTRIC, CHAIN -> electric(player, ability, level);
			case LEVITATE, MAGNETIC_PULL -> targeted(player, ability);
			case ATTRACT -> attract(player);
			case REPEL -> repel(player);
			case LEAP -> {
				MutationEffects.move(player, level >= 5 ? 1.38D : 0.95D, level >= 5 ? 0.73D : 0.6D);
				trackAbilityMovement(rt, ability, start, now);
				MutationEffects.burst(player, ParticleTypes.CLOUD, start, 10, 0.22D);
				MutationEffects.sound(player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.48F);
				yield Result.CAST;
			}
			// Any ability not listed here fails, so it costs nothing and gets no cooldown.
			default -> Result.FAILED;
		};
	}

	private static void trackAbilityMovement(MutationRuntime rt, Ability ability, Vec3 start, long now) {
		// Records a movement ability with its start point and a 10-tick deadline.
		rt.movementAbility = ability;
		rt.movementStart = start;
		rt.movementDeadline = now + 10L;
	}

	/**
	 * fall is used only by SLAM, to widen the range and add knockback; every other caller passes
	 * 0.
	 */
	private static Result area(ServerPlayer player, MutationRuntime rt, Ability ability, int level, long now,
			double fall) {
		// Flame Wave and Sonic fire in a forward cone, the rest hit all around
		boolean beam = ability == Ability.FLAME_WAVE || ability == Ability.SONIC;
		double range;
		float damage;
		ParticleOptions particle;
		switch (ability) {
		case FLAME_WAVE -> {
			range = 6;
			damage = 5;
			particle = ParticleTypes.FLAME;
		}
		case FLAME_BURST -> {
			range = 5;
			damage = 7;
			particle = ParticleTypes.FLAME;
		}
		case FROST_NOVA -> {
			range = 5;
			damage = 3;
			particle = ParticleTypes.SNOWFLAKE;
		}
		case DISCHARGE -> {
			range = 6;
			damage = 7;
			particle = ParticleTypes.ELECTRIC_SPARK;
		}
		case PSYCHIC_WAVE -> {
			range = 8;
			damage = 6;
			particle = MutationEffects.PSYCHIC;
		}
		case MAGNETIC_PULSE -> {
			range = MagneticSettings.radius(ability);
			damage = (float) MagneticSettings.damage(ability, level);
			particle = MutationEffects.MAGNETIC;
		}
		case SONIC -> {
			range = level >= 5 ? 10 : 6;
			damage = level >= 5 ? 6 : level >= 2 ? 4 : 3;
			particle = ParticleTypes.CLOUD;
		}
		case SONIC_BURST -> {
			range = level >= 5 ? 7 : 5;
			damage = level >= 5 ? 6 : 4;
			particle = MutationEffects.BLUE;
		}
		case SLAM -> {
			// Slam range is 4, or 6 from level 5, plus 2 for a drop of 4 or more and 3 for a drop
			// of 8 or more. Level 5 with a drop of 5 gives 8.
			range = (level >= 5 ? 6 : 4) + (fall >= 8 ? 3 : fall >= 4 ? 2 : 0);
			damage = level >= 5 ? 7 : 5;
			particle = MutationEffects.SILVER;
		}
		// Callers pass only the abilities listed above; anything else throws.
		default -> throw new IllegalArgumentException(ability.name());
		}
		if (ability == Ability.FLAME_WAVE || ability == Ability.FLAME_BURST)
			rt.fireResistanceUntil = now + 60L;
		if (beam) {
			// The cone is drawn as five particle lines from just below the eyes, fanned sideways
			// by offsets of -2 to 2 times 0.23 along the horizontal perpendicular of the look
			// vector, each normalized to range.
			var eye = player.getEyePosition().add(0.0D, -0.18D, 0.0D);
			var look = player.getLookAngle();
			var side = new Vec3(-look.z, 0.0D, look.x).normalize();
			for (int i = -2; i <= 2; i++)
				MutationEffects.line(player, particle, eye,
						eye.add(look.add(side.scale(i * 0.23D)).normalize().scale(range)), 0.55D, 0.09D);
		} else {
			MutationEffects.wave(player, particle, player.position(), range);
		}
		if (ability == Ability.SLAM)
			MutationVisuals.at(player, MutationVisuals.Kind.SLAM, player.position(), range, 16);
		if (ability == Ability.FROST_NOVA)
			MutationProjectiles.frostNovaVisual(player);
		if (ability == Ability.FLAME_WAVE && level >= 4)
			FlameStrip.create(player);
		if (ability == Ability.FLAME_BURST || ability == Ability.SLAM)
			MutationEffects.wave(player, ParticleTypes.SMOKE, player.position(), range * 0.7D);
		MutationEffects.sound(player, switch (ability) {
			case FLAME_WAVE, FLAME_BURST -> SoundEvents.BLAZE_SHOOT;
			case FROST_NOVA -> SoundEvents.GLASS_BREAK;
			case DISCHARGE -> SoundEvents.LIGHTNING_BOLT_IMPACT;
			case SONIC, SONIC_BURST -> SoundEvents.WARDEN_SONIC_BOOM;
			default -> SoundEvents.GENERIC_EXPLODE.value();
		}, 0.8F);
		boolean advanced = false;
		// Beam abilities hit entities in the forward cone; the others hit visible entities within
		// range all around.
		for (var target : beam ? MutationEffects.cone(player, range) : MutationEffects.nearbyVisible(player, range)) {
			// Protected targets of Psychic Wave and unarmored targets of Magnetic Pulse are
			// skipped completely, with no damage or effects.
			if (ability == Ability.PSYCHIC_WAVE && !PsychicProtection.target(player, target, Mutation.TELEKINESIS)
					|| ability == Ability.MAGNETIC_PULSE && !MagneticMaterials.armored(target, level))
				continue;
			boolean hit = ability == Ability.PSYCHIC_WAVE
					? PsychicProtection.physicalDamage(player, target, damage)
					: MutationEffects.hurt(player, target, damage);
			if (ability == Ability.FROST_NOVA)
				MutationEffects.effect(target, MobEffects.MOVEMENT_SLOWDOWN, 100, 1);
			// Sonic weakness from level 4 applies whether or not the damage landed, but knockback
			// needs a hit and is stronger from level 2.
			if (ability == Ability.SONIC || ability == Ability.SONIC_BURST) {
				if (level >= 4)
					MutationEffects.effect(target, MobEffects.WEAKNESS, 60, 0);
				if (hit)
					MutationEffects.push(target, target.position().subtract(player.position()),
							level >= 2 ? 0.85D : 0.48D, 0.14D);
			}
			if (hit && (ability == Ability.PSYCHIC_WAVE || ability == Ability.MAGNETIC_PULSE)) {
				if (ability == Ability.MAGNETIC_PULSE) {
					// Magnetic Pulse moves a target only if MagneticPowers.claimArea accepts it
					// for this player.
					if (MagneticPowers.claimArea(player, target))
						MagneticMaterials.force(player, target,
								target.position().subtract(player.position()).normalize().scale(1.45D).add(0.0D, 0.23D, 0.0D));
				} else {
					MutationEffects.push(target, target.position().subtract(player.position()), 1.45D, 0.23D);
				}
			}
			// Slam knockback needs a drop of at least 4: 0.85 strength, or 1.3 at 8 or more.
			if (hit && ability == Ability.SLAM && fall >= 4)
				MutationEffects.push(target, target.position().subtract(player.position()), fall >= 8 ? 1.3D : 0.85D,
						0.2D);
			// A single hit anywhere in the area turns the result into ADVANCED.
			advanced |= hit;
		}
		return advanced ? Result.ADVANCED : Result.CAST;
	}

	private static boolean canSlamInAir(ServerPlayer player) {
		// Air slams are blocked while flying, gliding, riding or in water or bubbles, both when
		// arming and while armed.
		return !player.getAbilities().flying && !player.isFallFlying() && !player.isPassenger()
				&& !player.isInWaterOrBubble();
	}

	static void tickSlam(ServerPlayer player, MutationData data, MutationRuntime rt, long now) {
		// A slamUntil of 0 means no slam is armed.
		if (rt.slamUntil == 0L)
			return;
		// The slam is disarmed when its window runs out, the player stops being a mutant, the
		// Organic Steel level drops below the unlock, or the air-slam conditions stop holding.
		if (now >= rt.slamUntil || !data.mutant()
				|| data.level(Mutation.ORGANIC_STEEL) < Ability.SLAM.unlock || !canSlamInAir(player)) {
			rt.slamUntil = 0L;
		} else if (player.onGround()) {
			landSlam(player, 0.0F);
		} else {
			// While still airborne, the highest peak seen so far is kept.
			rt.slamPeak = Math.max(rt.slamPeak, player.getY() + player.fallDistance);
		}
	}

	/**
	 * resolvedFall lets a caller supply a fall height it already knows. It is used when larger
	 * than the tracked peak minus the current Y.
	 */
	static void landSlam(ServerPlayer player, float resolvedFall) {
		MutationRuntime rt = MutationRuntime.of(player);
		long now = MutationManager.now(player);
		// A disarmed or expired slam (slamUntil of 0 or in the past) does nothing.
		if (rt.slamUntil <= now)
			return;
		// Disarming before the area hit means a second landing call cannot trigger it twice.
		rt.slamUntil = 0L;
		MutationData data = MutationData.of(player);
		int level = data.level(Mutation.ORGANIC_STEEL);
		if (!data.mutant() || player.isSpectator() || level < Ability.SLAM.unlock || !canSlamInAir(player))
			return;
		// For example, a peak of 70 and a landing at Y 64 give a drop of 6, which adds 2 to the
		// range. Energy was spent when the slam was armed, so none is spent here.
		double drop = Math.max(resolvedFall, rt.slamPeak - player.getY());
		Result result = area(player, rt, Ability.SLAM, level, now, drop);
		if (result.xp > 0)
			MutationManager.award(player, Mutation.ORGANIC_STEEL, Ability.SLAM.name(), result.xp);
	}

	private static Result electric(ServerPlayer player, Ability ability, int level) {
		// The aim trace, up to 13 blocks, is cut short by shields. The arc is always drawn to
		// where the trace ends, so a miss still shows the bolt and returns CAST.
		var trace = ShieldCombat.clipBeam(player.serverLevel(), player, player.getEyePosition(),
				MutationEffects.aim(player, 13.0D, 0.23F), 0.23F);
		arc(player, player.getEyePosition(), trace.end());
		MutationEffects.sound(player, SoundEvents.TRIDENT_THUNDER.value(), 1.5F);
		var first = trace.target();
		if (first == null)
			return Result.CAST;
		if (ability == Ability.ELECTRIC) {
			// Electric deals 6 damage from level 4 and 4 below that, and slows from level 2. It
			// yields HIT only when the damage actually lands.
			if (!MutationEffects.energyHurt(player, first, level >= 4 ? 6.0F : 4.0F))
				return Result.CAST;
			if (level >= 2)
				MutationEffects.effect(first, MobEffects.MOVEMENT_SLOWDOWN, 40, 0);
			return Result.HIT;
		}
		// Chain deals 5 to the first target and 3 to each jump. It jumps up to twice within 6
		// blocks from level 4 and 4.5 below that, and the used list stops any entity being hit
		// twice.
		boolean advanced = MutationEffects.energyHurt(player, first, 5.0F);
		var used = new java.util.ArrayList<net.minecraft.world.entity.LivingEntity>();
		used.add(first);
		var last = first;
		// Chain jumps to up to two more targets, stopped by shields in between
		for (int i = 0; i < 2; i++) {
			var next = MutationEffects.nearestChainTarget(player, last, used, level >= 4 ? 6.0D : 4.5D);
			if (next == null)
				break;
			var jump = ShieldCombat.intercept(player.serverLevel(), player, last.getBoundingBox().getCenter(),
					next.getBoundingBox().getCenter(), 0.25F, true);
			// A shield between two chain targets takes the impact, the arc ends at the impact
			// point, and the chain stops.
			if (jump != null) {
				ShieldCombat.impact(jump);
				arc(player, last.getBoundingBox().getCenter(), jump.point());
				break;
			}
			arc(player, last.getBoundingBox().getCenter(), next.getBoundingBox().getCenter());
			advanced |= MutationEffects.energyHurt(player, next, 3.0F);
			used.add(next);
			last = next;
		}
		return advanced ? Result.ADVANCED : Result.CAST;
	}

	private static void arc(ServerPlayer player, Vec3 from, Vec3 to) {
		// A lightning visual from from along the vector to to, lasting 7 ticks.
		MutationVisuals.emit(player, MutationVisuals.Kind.LIGHTNING, from, to.subtract(from), 0.25D, 7, -1);
	}

	private static Result targeted(ServerPlayer player, Ability ability) {
		// Magnetic Pull first tries to pull shield wreckage within 12 blocks. If that worked,
		// having no valid target still counts as SUCCESS.
		boolean pulledWreckage = ability == Ability.MAGNETIC_PULL
				&& ShieldMagnetism.pull(player, 12.0D, false);
		// Magnetic Pull reach comes from the Magnetism level and the configured range; Levitate
		// reaches 10 blocks.
		var trace = MutationEffects.aim(player, ability == Ability.MAGNETIC_PULL
				? MagneticSettings.controlRange(MutationData.of(player).level(Mutation.MAGNETISM),
						MagneticSettings.range(ability))
				: 10.0D, 0.25F);
		var target = trace.target();
		if (target == null || (ability == Ability.MAGNETIC_PULL
				&& !MagneticMaterials.armored(target, MutationData.of(player).level(Mutation.MAGNETISM)))
				|| (ability == Ability.LEVITATE && !PsychicProtection.target(player, target, Mutation.TELEKINESIS))) {
			if (pulledWreckage)
				return Result.SUCCESS;
			MutationManager.hint(player, "No valid target in range.");
			return Result.FAILED;
		}
		MutationVisuals.emit(player,
				ability == Ability.MAGNETIC_PULL ? MutationVisuals.Kind.MAGNETIC : MutationVisuals.Kind.PSYCHIC,
				target.position(), target.position().subtract(player.position()).normalize(),
				ability == Ability.MAGNETIC_PULL ? 1.6D : 0.7D, ability == Ability.LEVITATE ? 40 : 12, target.getId());
		// v points from the player to the target, so PULL and MAGNETIC_PULL reverse or negate it
		// to draw the target in.
		var v = target.position().subtract(player.position());
		boolean hit = true;
		switch (ability) {
		case PUSH -> MutationEffects.push(target, v, 1.12D, 0.17D);
		case PULL -> MutationEffects.push(target, v.reverse(), 1.05D, 0.15D);
		case THROW -> {
			hit = MutationEffects.hurt(player, target, 5.0F);
			MutationEffects.push(target, v, 1.62D, 0.45D);
		}
		case LEVITATE -> {
			PsychicProtection.effect(player, target, Mutation.TELEKINESIS, MobEffects.LEVITATION, 40, 0);
			// Twelve particles spiral up around the target, one every 45 degrees and 0.16 blocks
			// higher each.
			for (int i = 0; i < 12; ++i) {
				double a = i * Math.PI / 4.0D;
				MutationEffects.burst(
						player, MutationEffects.PSYCHIC, target.position()
								.add(0.58D * Math.cos(a), i * 0.16D, 0.58D * Math.sin(a)),
						1, 0.03D);
			}
		}
		case MAGNETIC_PULL -> {
			hit = MagneticPowers.claimArea(player, target)
					&& MagneticMaterials.force(player, target, v.normalize().scale(-1.05D).add(0.0D, 0.15D, 0.0D));
		}
		default -> throw new IllegalArgumentException(ability.name());
		}
		MutationEffects.line(player, ability == Ability.MAGNETIC_PULL ? MutationEffects.MAGNETIC : MutationEffects.PSYCHIC,
				player.getEyePosition(), trace.end(), 0.45D, 0.12D);
		MutationEffects.sound(player, SoundEvents.AMETHYST_BLOCK_RESONATE, 0.85F);
		// A hit gives ADVANCED for abilities that unlock at level 3 or higher and SUCCESS
		// otherwise. A missed hit still counts as a cast.
		return hit ? ability.unlock >= 3 ? Result.ADVANCED : Result.SUCCESS : Result.CAST;
	}

	private static Result attract(ServerPlayer player) {
		// Wreckage pulling, ammo gathering and item pulling all run, and the cast fails only if
		// none of them found anything.
		boolean wreckage = ShieldMagnetism.pull(player, 8.0D, true);
		int gathered = MagneticAmmo.gather(player);
		var items = player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8.0D),
				item -> MagneticMaterials.item(item.getItem(), MutationData.of(player).level(Mutation.MAGNETISM))
						&& player.distanceToSqr(item) <= 64.0D && player.hasLineOfSight(item));
		for (var item : items) {
			item.setDeltaMovement(player.getBoundingBox().getCenter().subtract(item.position()).normalize().scale(0.95D));
			// hurtMarked makes the server send the new velocity to clients.
			item.hurtMarked = true;
			MutationEffects.line(player, MutationEffects.MAGNETIC, item.position(), player.position(), 0.7D, 0.06D);
		}
		return items.isEmpty() && gathered == 0 && !wreckage ? Result.FAILED : Result.SUCCESS;
	}

	private static Result repel(ServerPlayer player) {
		boolean hit = false;
		for (var target : MutationEffects.nearbyVisible(player, 8.0D)) {
			if (!MagneticMaterials.armored(target, MutationData.of(player).level(Mutation.MAGNETISM)))
				continue;
			// Only targets wearing magnetic material are pushed, and only if claimArea accepts
			// them. The cast succeeds if any push applied.
			hit |= MagneticPowers.claimArea(player, target) && MagneticMaterials.force(player, target,
					target.position().subtract(player.position()).normalize().scale(1.35D).add(0.0D, 0.2D, 0.0D));
		}
		if (hit)
			MutationEffects.wave(player, MutationEffects.MAGNETIC, player.position(), 8.0D);
		return hit ? Result.SUCCESS : Result.FAILED;
	}

	/**
	 * True when any worn armor piece carries the magnetic_armor tag.
	 */
	private static boolean armored(net.minecraft.world.entity.LivingEntity entity) {
		for (var slot : ARMOR)
			if (entity.getItemBySlot(slot).is(METAL_ARMOR))
				return true;
		return false;
	}

	static void tickHeld(ServerPlayer player, MutationData data, MutationRuntime rt, long now) {
		Ability held = rt.held;
		if (held == null)
			return;
		// Elemental, energy and magnetic holds return here untouched; from this point on, only
		// grip and the optic beams are driven.
		if (ElementalSettings.handles(held))
			return;
		if (EnergyPowers.handles(held) || MagneticSettings.handles(held))
			return;
		if (held == Ability.GRIP) {
			PsychicPowers.tickGrip(player, data, rt, now);
			return;
		}
		int level = data.level(Mutation.OPTIC_BLASTS);
		// The hold ends once its deadline passes, the player can no longer use powers, Optic
		// Blasts is not owned, or its level is below the held ability's unlock.
		if (now >= rt.heldUntil || !canUse(player, data) || !data.owns(Mutation.OPTIC_BLASTS)
				|| level < held.unlock) {
			rt.stopHolding();
			return;
		}
		// A charged blast charges for 40 ticks, showing red particles every 5 ticks. It then ends
		// the hold and fires once, but only if the energy spend succeeds, and that is also when
		// the cooldown starts.
		if (held == Ability.CHARGED) {
			// Charges for two seconds, then fires once
			if (now - rt.heldSince < 40L) {
				if (now % 5L == 0L)
					MutationEffects.burst(player, MutationEffects.RED,
							player.getEyePosition().add(player.getLookAngle().scale(0.6D)), 3, 0.08D);
			} else {
				rt.stopHolding();
				if (MutationManager.spend(data, now, held.energy, true)) {
					data.cooldown(held, now + 20L * held.cooldown(level));
					OpticControl.onCast(player, level);
					OpticBeamCombat.cast(player, held, level, true, true);
					MutationNetwork.sync(player);
				}
			}
			return;
		}
		// While clashing, no energy is spent and no beam is cast.
		if (OpticBeamCombat.isClashing(player))
			return;
		// A continuous beam pays its energy once every 20 ticks and keeps a 20-tick cooldown
		// refreshed. If a payment fails, the hold ends.
		if (now >= rt.nextBeam) {
			if (!MutationManager.spend(data, now, held.energy, false)) {
				rt.stopHolding();
				return;
			}
			rt.nextBeam = now + 20L;
			OpticControl.onCast(player, level);
			data.cooldown(held, now + 20L);
			MutationNetwork.sync(player);
		}
		// The beam is cast every tick. The two flags turn true every 10 and every 5 ticks, counted
		// from the start of the hold.
		long ticks = now - rt.heldSince;
		OpticBeamCombat.cast(player, held, level, ticks % 10L == 0L, ticks % 5L == 0L);
	}

	static void opticRecoil(ServerPlayer player, Ability ability, boolean active, boolean allowGroundLift) {
		// Same as the full overload with fullCharge set to false.
		opticRecoil(player, ability, active, allowGroundLift, false);
	}

	static void opticRecoil(ServerPlayer player, Ability ability, boolean active, boolean allowGroundLift,
			boolean fullCharge) {
		MutationRuntime rt = MutationRuntime.of(player);
		boolean continuous = ability == Ability.CONTINUOUS;
		// No recoil while flying, riding, in water or bubbles, or gliding, or when the beam is
		// inactive. A continuous beam also drops its lift and brake state here.
		if (!active || player.getAbilities().flying || player.isPassenger() || player.isInWaterOrBubble()
				|| player.isFallFlying()) {
			if (continuous)
				rt.resetOpticRecoil();
			return;
		}
		// Without ground lift, only a continuous beam that is already lifting keeps pushing;
		// anything else leaves motion as it is.
		if (!allowGroundLift && (!continuous || !rt.opticLifting)) {
			if (continuous)
				rt.opticBraking = false;
			return;
		}
		Vec3 motion = player.getDeltaMovement();
		// While falling the beam brakes the descent instead of lifting
		boolean descend = !player.onGround()
				&& (!continuous || !rt.opticLifting)
				&& (player.fallDistance > 0.05F || motion.y < -0.06D
						|| continuous && rt.opticBraking);
		if (continuous) {
			// The continuous beam is always in exactly one of braking or lifting, and the next
			// tick reads that choice back.
			rt.opticBraking = descend;
			rt.opticLifting = !descend;
		}
		double lift;
		if (descend) {
			// Braking sets a slow fixed descent of -0.13, and clearing the fall distance stops the
			// braked fall from counting toward fall damage.
			lift = -0.13D;
			player.resetFallDistance();
		} else {
			lift = switch (ability) {
				case CHARGED -> fullCharge ? 1.08D : 0.82D;
				case CONTINUOUS -> 0.10D;
				default -> 0.55D;
			};
			if (!continuous)
				lift = Math.max(lift, motion.y);
		}
		var next = new Vec3(motion.x, lift, motion.z);
		if (continuous && !descend && MutationData.of(player).level(Mutation.OPTIC_BLASTS) >= 7) {
			var look = player.getLookAngle();
			var backward = new Vec3(-look.x, 0.0D, -look.z);
			var direction = backward.normalize();
			// From Optic Blasts level 7, a continuous lift adds horizontal thrust opposite the
			// look direction, just enough to bring speed along it up to 0.35 times the horizontal
			// look length. Looking level with 0.1 already along it adds 0.25.
			next = next.add(direction.scale(Math.max(0.0D, 0.35D * backward.length() - next.dot(direction))));
		}
		player.setDeltaMovement(next);
		if (continuous && !descend)
			((FloatingTickAccessor) player.connection).xgene$setAboveGroundTickCount(0);
		// The motion packet sends the new velocity to the player's client right away.
		player.connection.send(new ClientboundSetEntityMotionPacket(player.getId(), next));
	}

}
