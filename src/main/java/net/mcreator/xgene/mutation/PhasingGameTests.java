/*
 * Runs in-world game tests for the phasing mutation. Each test builds a fake-player caster with
 * the mutation granted, energy at 100 and XP at the threshold for a chosen rank. It then drives
 * abilities through a temporary loadout binding, the same way key input would. The tests place
 * blocks or entities and assert on phase state, real collisions, energy, cooldowns, damage amounts
 * and redstone output. A finally block clears phase state, discards runtime data and removes
 * everything placed. Each helper assertion throws on failure, so succeed is reached only when
 * every check passed, while cleanup still runs when one fails.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("xgene")
@PrefixGameTestTemplate(false)
public final class PhasingGameTests {
	/**
	 * Places the caster at template-relative height 245 and sets XP to the threshold of the
	 * requested rank. Energy is set to 100 so later checks can read each ability's cost as a
	 * difference from 100.
	 */
	private static Caster caster(GameTestHelper helper, int rank) {
		Caster player = new Caster(helper.getLevel());
		player.setPos(helper.absoluteVec(new Vec3(0.5D, 245.0D, 0.5D)));
		MutationData data = MutationData.of(player);
		data.grant(Mutation.PHASING);
		data.setXp(Mutation.PHASING, Mutation.PHASING.threshold(rank));
		data.energy(100);
		return player;
	}

	/**
	 * Binds the ability to slot 0 only for the duration of the callback and presses that slot, so
	 * energy cost and cooldown go through the real input path. Toggles are switched on and off by
	 * calling this twice.
	 */
	private static void activate(Caster player, Ability ability) {
		MutationLoadouts.withBinding(player,
				new MutationLoadouts.Binding(Mutation.PHASING, ability),
				() -> MutationAbilities.input(player, 0, true));
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void exhaustionWhileInsideStoneResolvesSafely(GameTestHelper helper) {
		Caster player = caster(helper, 1);
		MutationData data = MutationData.of(player);
		ServerLevel level = helper.getLevel();
		// The two stone blocks sit one step south, in the +Z direction of the move below, so the
		// whole body ends up inside stone.
		BlockPos start = player.blockPosition().south();
		level.setBlockAndUpdate(start, Blocks.STONE.defaultBlockState());
		level.setBlockAndUpdate(start.above(), Blocks.STONE.defaultBlockState());
		// Leaves exactly the rank-1 activation cost, which is 10 in the wall test (100 to 90), so
		// nothing remains for the next upkeep tick.
		data.energy(10);
		activate(player, Ability.INTANGIBILITY_TOGGLE);
		player.move(MoverType.SELF, new Vec3(0.0D, 0.0D, 1.0D));
		// The box is shrunk by 0.01 so a box that only lies flush against a block face is not
		// counted, and any remaining hit means real overlap.
		Runnable cleanup = () -> {
			PhasingPowers.clear(player);
			MutationRuntime.discard(player);
			player.discard();
			level.removeBlock(start, false);
			level.removeBlock(start.above(), false);
		};
		try {
			helper.assertTrue(PhasingPowers.phased(player)
					&& level.getBlockCollisions(null, player.getBoundingBox().deflate(1.0E-2D)).iterator().hasNext(),
					"The player enters real stone after spending their activation energy");
		} catch (RuntimeException e) {
			cleanup.run();
			throw e;
		}
		// The 25-tick delay lets the unpaid upkeep end the phase and move the player out. The
		// finally block cleans up even when the assertion throws.
		helper.runAfterDelay(25L, () -> {
			try {
				helper.assertTrue(!PhasingPowers.phased(player)
						&& !level.getBlockCollisions(null, player.getBoundingBox().deflate(1.0E-2D)).iterator().hasNext(),
						"An unpaid upkeep tick returns the player to clear space");
			} finally {
				cleanup.run();
			}
			helper.succeed();
		});
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void wallCollisionAndSafeExit(GameTestHelper helper) {
		Caster player = caster(helper, 1);
		ServerLevel level = helper.getLevel();
		Vec3 origin = player.position();
		BlockPos base = player.blockPosition();
		// Builds a floor from z -1 to 5, a two-high stone wall at z 2 and a bedrock wall at z 4.
		// From the 0.5 start this leaves 1.5 blocks of free space before the stone.
		for (int z = -1; z <= 5; z++)
			level.setBlockAndUpdate(base.offset(0, -1, z), Blocks.STONE.defaultBlockState());
		for (int y = 0; y <= 1; y++) {
			level.setBlockAndUpdate(base.offset(0, y, 2), Blocks.STONE.defaultBlockState());
			level.setBlockAndUpdate(base.offset(0, y, 4), Blocks.BEDROCK.defaultBlockState());
		}
		BlockPos stone = base.offset(0, 0, 2);
		PassageGuard guard = new PassageGuard(player, stone);
		try {
			// While tangible, the 3-block move is clipped at the stone face. With the 0.6-wide box
			// the centre stops about 1.2 past the origin, under the 2.0 limit.
			player.move(MoverType.SELF, new Vec3(0.0D, 0.0D, 3.0D));
			helper.assertTrue(player.getZ() - origin.z < 2.0D, "Tangibility stops at the stone wall");
			player.setPos(origin);
			// At rank 1 the toggle takes energy from 100 to 90. noPhysics must stay false because
			// phasing filters which blocks collide instead of turning collision off.
			activate(player, Ability.INTANGIBILITY_TOGGLE);
			helper.assertTrue(PhasingPowers.phased(player) && !player.noPhysics
					&& MutationData.of(player).energy() == 90, "The loadout activates filtered collision with a real energy cost");
			// The guard cancels the passage event for the stone position only, so this phased move
			// must still stop at the wall.
			NeoForge.EVENT_BUS.register(guard);
			player.move(MoverType.SELF, new Vec3(0.0D, 0.0D, 3.0D));
			helper.assertTrue(player.getZ() - origin.z < 2.0D,
					"External region protection can veto passage through ordinary stone");
			NeoForge.EVENT_BUS.unregister(guard);
			// From about origin +1.2, the 4.5 move passes the stone and stops at the bedrock face.
			// That leaves the centre near origin +3.2, and the floor absorbs the -0.4 drop so Y
			// stays the same.
			player.move(MoverType.SELF, new Vec3(0.0D, -0.4D, 4.5D));
			helper.assertTrue(player.getZ() - origin.z > 3.0D && player.getZ() - origin.z < 4.0D
					&& Math.abs(player.getY() - origin.y) < 1.0E-2D,
					"Move passes ordinary stone, stops at bedrock and walks on the floor");
			// Moves by the remaining difference to origin +2, which puts the centre at base z 2.5,
			// inside the stone wall.
			player.move(MoverType.SELF, new Vec3(0.0D, 0.0D, origin.z + 2.0D - player.getZ()));
			helper.assertTrue(level.getBlockCollisions(null, player.getBoundingBox().deflate(1.0E-2D)).iterator().hasNext(),
					"The player is actually inside the wall before deactivation");
			// The second press ends the phase, and the check requires that the player was moved
			// out of the stone rather than left stuck in it.
			activate(player, Ability.INTANGIBILITY_TOGGLE);
			helper.assertTrue(!PhasingPowers.phased(player)
					&& !level.getBlockCollisions(null, player.getBoundingBox().deflate(1.0E-2D)).iterator().hasNext(),
					"Stopping phasing restores collision at a clear position");
			// The cooldown counts from deactivation, so readyAt must be at least 299 ticks after
			// the current time.
			helper.assertTrue(MutationData.of(player).readyAt(Ability.INTANGIBILITY_TOGGLE)
					>= MutationManager.now(player) + 299L, "The initial cooldown begins when the phase ends");
		} finally {
			// Unregistering again here keeps the guard off the global bus if an assertion throws
			// between its register and unregister calls.
			NeoForge.EVENT_BUS.unregister(guard);
			PhasingPowers.clear(player);
			MutationRuntime.discard(player);
			player.discard();
			// Removes y -1 to 1 across z -1 to 5, which covers the floor and both walls.
			for (int z = -1; z <= 5; z++)
				for (int y = -1; y <= 1; y++)
					level.removeBlock(base.offset(0, y, z), false);
		}
		helper.succeed();
	}

	/**
	 * Instance listener that cancels passage only for its own caster, compared by identity, at one
	 * exact position. Every other block, such as the bedrock or the floor, falls to the normal
	 * rules.
	 */
	public record PassageGuard(Caster actor, BlockPos position) {
		@SubscribeEvent
		public void protect(PhasingPassageEvent event) {
			if (event.traveller() == this.actor && event.position().equals(this.position))
				event.setCanceled(true);
		}
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void phaseTouchRequiresEachPlayersConsent(GameTestHelper helper) {
		// Rank 5 is used because the test needs two accepted links at once, which only mastery
		// supports.
		Caster caster = caster(helper, 5);
		Caster left = new Caster(helper.getLevel());
		Caster right = new Caster(helper.getLevel());
		// Both targets stand 1.8 blocks ahead and 0.84 apart, and unlike the caster they are added
		// to the level as players.
		left.setPos(caster.position().add(-0.42D, 0.0D, 1.8D));
		right.setPos(caster.position().add(0.42D, 0.0D, 1.8D));
		helper.getLevel().addNewPlayer(left);
		helper.getLevel().addNewPlayer(right);
		try {
			activate(caster, Ability.INTANGIBILITY_TOGGLE);
			activate(caster, Ability.PHASE_TOUCH);
			// The invitation fields are filled by Caster.sendSystemMessage from the clickable
			// accept command.
			helper.assertTrue(left.invitation != null && right.invitation != null
					&& !PhasingPowers.phased(left) && !PhasingPowers.phased(right),
					"Phase Touch only sends individual invitations");
			// Right using left's invitation must fail, which shows each invitation id is bound to
			// the player it was sent to.
			helper.assertTrue(!PhasingPowers.accept(right, left.invitation), "A different target cannot use another player's invitation");
			helper.assertTrue(PhasingPowers.accept(left, left.invitation)
					&& PhasingPowers.accept(right, right.invitation)
					&& PhasingPowers.phased(left) && PhasingPowers.phased(right),
					"Mastery supports two accepted links");
			// Starting from 100, the toggle and one touch together must cost exactly 25, so the
			// second accepted link adds no extra charge.
			helper.assertTrue(MutationData.of(caster).energy() == 75, "One use pays once across both accepted links");
			activate(caster, Ability.INTANGIBILITY_TOGGLE);
			helper.assertTrue(!PhasingPowers.phased(left) && !PhasingPowers.phased(right),
					"Ending the caster's phase ends both links");
		} finally {
			PhasingPowers.clear(caster);
			PhasingPowers.clear(left);
			PhasingPowers.clear(right);
			MutationRuntime.discard(caster);
			caster.discard();
			left.discard();
			right.discard();
		}
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void defenseAndAirWalkStayScoped(GameTestHelper helper) {
		Caster caster = caster(helper, 5);
		Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
		zombie.setPos(caster.position().add(1.0D, 0.0D, 0.0D));
		try {
			activate(caster, Ability.AIR_WALK_TOGGLE);
			// verticalStep must be positive when called with true, and negative with false while
			// sneaking. Meanwhile both creative flight flags must stay off.
			helper.assertTrue(PhasingPowers.airWalking(caster) && PhasingPowers.verticalStep(caster, true) > 0.0D
					&& !caster.getAbilities().mayfly && !caster.getAbilities().flying,
					"Air Walk gives steps without creative flight");
			caster.setShiftKeyDown(true);
			helper.assertTrue(PhasingPowers.verticalStep(caster, false) < 0.0D, "Sneak descends");
			caster.setShiftKeyDown(false);
			activate(caster, Ability.INTANGIBILITY_TOGGLE);
			// A mob attack from the zombie is a physical hit. The zombie serves only as the
			// attacker and is never added to the level.
			LivingIncomingDamageEvent physical = new LivingIncomingDamageEvent(caster,
					new DamageContainer(caster.damageSources().mobAttack(zombie), 6.0F));
			CombatTraining.attack(physical);
			helper.assertTrue(physical.isCanceled() && PhasingPowers.blocksMind(caster),
					"Mastered intangibility avoids eligible physical and basic mental attacks");
			LivingIncomingDamageEvent elemental = new LivingIncomingDamageEvent(caster,
					new DamageContainer(caster.damageSources().inFire(), 6.0F));
			// Fire damage sent through the psychic handler must keep its full 6 points.
			PhasingPowers.psychicDamage(elemental);
			helper.assertTrue(elemental.getAmount() == 6.0F, "Elemental damage is unaffected by telepathic resistance");
			// Ten points of psychic damage must drop to 4 while phased and to 8 once the toggle
			// has ended the phase.
			checkMentalDamage(helper, caster, zombie, 4);
			activate(caster, Ability.INTANGIBILITY_TOGGLE);
			checkMentalDamage(helper, caster, zombie, 8);
			// While tangible, a base manipulation duration of 20 must come out as 13.
			helper.assertTrue(!PhasingPowers.blocksMind(caster)
					&& PhasingPowers.mindDuration(caster, 20) == 13,
					"Tangible telepathic manipulation has shortened duration");
		} finally {
			PhasingPowers.clear(caster);
			MutationRuntime.discard(caster);
			caster.discard();
			zombie.discard();
		}
		helper.succeed();
	}

	private static void checkMentalDamage(GameTestHelper helper, Caster caster, Entity source, int expected) {
		// Looks up the xgene:psychic damage type from the level registry, and both lookups throw
		// if it is absent, failing the test. A 10-point hit is passed to the psychic handler, and
		// the result is compared with a 0.01 tolerance for float rounding.
		ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE,
				ResourceLocation.fromNamespaceAndPath("xgene", "psychic"));
		Holder.Reference<DamageType> type = helper.getLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key);
		LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(caster,
				new DamageContainer(new DamageSource(type, source), 10.0F));
		PhasingPowers.psychicDamage(event);
		helper.assertTrue(Math.abs(event.getAmount() - expected) < 1.0E-2D,
				"Mental damage uses the correct phased or tangible resistance");
	}

	@GameTest(template = "empty", timeoutTicks = 140)
	public static void registeredRedstoneOutputRecovers(GameTestHelper helper) {
		// Uses rank 3, and starts from 100 energy like the other tests.
		Caster player = caster(helper, 3);
		ServerLevel level = helper.getLevel();
		BlockPos repeaterPos = player.blockPosition().east();
		// The repeater's facing comes from its default state. The redstone block goes at
		// relative(facing), the side a diode reads its input from, so the repeater stays powered,
		// and the stone below supports it.
		BlockState repeater = Blocks.REPEATER.defaultBlockState().setValue(BlockStateProperties.POWERED, true);
		Direction facing = repeater.getValue(DiodeBlock.FACING);
		level.setBlockAndUpdate(repeaterPos.below(), Blocks.STONE.defaultBlockState());
		level.setBlockAndUpdate(repeaterPos.relative(facing), Blocks.REDSTONE_BLOCK.defaultBlockState());
		level.setBlockAndUpdate(repeaterPos, repeater);
		Runnable cleanup = () -> {
			level.removeBlock(repeaterPos, false);
			level.removeBlock(repeaterPos.below(), false);
			level.removeBlock(repeaterPos.relative(facing), false);
			PhasingPowers.clear(player);
			MutationRuntime.discard(player);
			player.discard();
		};
		// Reading getSignal toward the facing direction gives the repeater's output, which is 15
		// while powered.
		try {
			helper.assertTrue(MagneticDisruption.phaseDevice(player, repeaterPos)
					&& repeater.getSignal(level, repeaterPos, facing) == 15, "Powered repeater is a compatible device");
			// Yaw -90 faces east and a positive pitch looks down, aiming the view at the repeater in
			// the block east of the feet.
			player.setYRot(-90.0F);
			player.setXRot(56.5F);
			activate(player, Ability.INTANGIBILITY_TOGGLE);
			activate(player, Ability.PHASE_DISRUPTION);
			// The same state value now reads 0 while the placed block state is unchanged, so
			// disruption acts on the output alone.
			helper.assertTrue(repeater.getSignal(level, repeaterPos, facing) == 0 && level.getBlockState(repeaterPos).equals(repeater),
					"Disruption suppresses output without rewriting the repeater");
			// From 100, the toggle and the disruption together must cost 30.
			helper.assertTrue(MutationData.of(player).energy() == 70
					&& MutationData.of(player).readyAt(Ability.PHASE_DISRUPTION) > MutationManager.now(player),
					"The bound disruption pays its configured cost and starts its cooldown");
		} catch (RuntimeException e) {
			cleanup.run();
			throw e;
		}
		// After 104 ticks the disruption must be over. The 140-tick timeout leaves room for this
		// delayed check.
		helper.runAfterDelay(104L, () -> {
			try {
				helper.assertTrue(level.getBlockState(repeaterPos).getSignal(level, repeaterPos, facing) == 15,
						"Normal output returns after disruption");
			} finally {
				cleanup.run();
			}
			helper.succeed();
		});
	}

	/**
	 * Fake player that always reports itself connected and stores invitation ids received in chat.
	 * Each instance gets a random UUID, so several casters in one test have distinct profiles.
	 */
	private static final class Caster extends FakePlayer {
		UUID invitation;

		Caster(ServerLevel level) {
			super(level, new GameProfile(UUID.randomUUID(), "PhaseTest"));
		}

		@Override
		public boolean hasDisconnected() {
			return false;
		}

		// Records the invitation id carried by a clickable accept command.
		@Override
		public void sendSystemMessage(Component message) {
			// Visits every styled segment and returns empty each time, so the visit never stops
			// early. The text after the command prefix is parsed as a UUID, which throws if
			// malformed, and a later match overwrites an earlier one.
			message.visit((style, text) -> {
				ClickEvent event = style.getClickEvent();
				if (event != null && event.getValue().startsWith("/xgene phaseaccept "))
					this.invitation = UUID.fromString(event.getValue().substring("/xgene phaseaccept ".length()));
				return Optional.empty();
			}, Style.EMPTY);
		}
	}
}
