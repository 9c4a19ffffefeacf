/*
 * Game tests for the Adamantium Skeleton and how it changes Claws. Each test starts from fighter,
 * a FakePlayer with Beta Claws, XP at the level-five threshold, Claws selected and 100 energy. The
 * tests drive key input, damage events and claw-attack ticks directly. They check material
 * switching, the migration of legacy metal-claw saves, the energy-paid damage bonus, shared Claws
 * mastery, Frenzy damage and the staff item's properties. Each test discards the player's runtime
 * state when it finishes.
 */
package net.mcreator.xgene.mutation;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.mcreator.xgene.XgeneMod;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder(XgeneMod.MODID)
public final class AdamantiumGameTests {
	/**
	 * The anonymous subclass reports the fake player as still connected, so code that checks
	 * hasDisconnected keeps treating it as present.
	 */
	private static FakePlayer fighter(GameTestHelper helper) {
		FakePlayer player = new FakePlayer(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "ClawTest")) {
			@Override public boolean hasDisconnected() { return false; }
		};
		player.setPos(helper.absoluteVec(new Vec3(0.5, 193.0, 0.5)));
		// Yaw 0 faces +Z, so targets placed two blocks along +Z are straight ahead.
		player.setYRot(0.0F);
		player.setXRot(0.0F);
		MutationData data = MutationData.of(player);
		data.grant(Mutation.CLAWS);
		data.classification(Mutation.CLAWS, MutationClassification.BETA);
		data.setXp(Mutation.CLAWS, Mutation.CLAWS.threshold(5));
		data.selected(Mutation.CLAWS);
		data.energy(100);
		return player;
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void skeletonConvertsExistingClawsAndLegacySaves(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		// The toggle sentinel manifests the selected Claws.
		MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
		helper.assertTrue(ClawPowers.active(player) == Mutation.CLAWS && !ClawPowers.metal(player),
				"Claws start as bone");
		// Granting the skeleton changes the material of the claws already out, without adding
		// active keys of its own.
		data.grant(Mutation.ADAMANTIUM_SKELETON);
		helper.assertTrue(ClawPowers.active(player) == Mutation.CLAWS && ClawPowers.metal(player)
						&& Mutation.ADAMANTIUM_SKELETON.active().isEmpty(),
				"Skeleton changes material on the same manifested Claws, without duplicate keys");
		helper.assertTrue(MagneticMaterials.armored(player, 1) && MagneticMaterials.weapon(player, 1),
				"A naked adamantium skeleton is eligible for magnetic techniques at every material tier");
		// A second toggle retracts the claws, but the skeleton still counts as armored metal.
		MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
		helper.assertTrue(ClawPowers.active(player) == null && MagneticMaterials.armored(player, 1),
				"Retracting claws does not hide the metal skeleton");

		// This rebuilds a legacy save: a separate adamantium_claws gene with 700 XP, its own
		// classification, a binding on slot 5 and the selected marker. Plain Claws is left at 20
		// XP.
		data.tag.getCompound("mutations").remove("adamantium_skeleton");
		data.tag.getCompound("mutations").putInt("adamantium_claws", 700);
		data.tag.getCompound("mutations").putInt("claws", 20);
		MutationData.child(data.tag, "classifications").putString("adamantium_claws", "omega");
		MutationData.child(data.tag, "slots").putString("adamantium_claws5", "FRENZY");
		data.tag.putString("selected", "adamantium_claws");
		// Loading again must merge everything into Claws plus Skeleton. It keeps the legacy 700 XP
		// rather than 20, moves the selection to Claws, and carries the slot-5 FRENZY binding over
		// to Claws.
		MutationData restored = MutationData.of(player);
		helper.assertTrue(restored.owns(Mutation.CLAWS) && restored.owns(Mutation.ADAMANTIUM_SKELETON)
						&& !restored.tag.getCompound("mutations").contains("adamantium_claws")
						&& restored.xp(Mutation.CLAWS) == 700
						&& restored.selected() == Mutation.CLAWS
						&& restored.slot(Mutation.CLAWS, 5) == Ability.FRENZY,
				"Old metal-claw saves become Claws plus Skeleton with XP and bindings retained");
		MutationRuntime.discard(player);
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void metalMeleeTrainsClawsAndUsesEnergy(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		data.setXp(Mutation.CLAWS, 100);
		data.grant(Mutation.ADAMANTIUM_SKELETON);
		MutationAbilities.input(player, AbilitySlots.TOGGLE, true);
		Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
		zombie.setNoAi(true);
		zombie.setPos(player.position().add(0.0, 0.0, 2.0));
		DamageSource source = player.damageSources().playerAttack(player);
		// A base hit of 1.0 must come out as 7.0, a bonus of 6 for Claws at level two with the
		// skeleton. Energy drops by 2, from 100 to 98.
		LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(zombie,
				new DamageContainer(source, 1.0F));
		MutationEvents.hurtEvent(incoming);
		helper.assertTrue(incoming.getAmount() == 7.0F && data.energy() == 98,
				"Skeleton doubles level-two Claws bonus for two energy");
		// Experience is awarded in the pre-damage step, not the incoming step, so the test fires
		// both.
		MutationEvents.damage(new LivingDamageEvent.Pre(zombie,
				new DamageContainer(source, incoming.getAmount())));
		helper.assertTrue(data.xp(Mutation.CLAWS) > 100 && data.xp(Mutation.ADAMANTIUM_SKELETON) == 0,
				"Metal claw attacks train the shared Claws mastery");

		// With 1 energy, below the 2 the bonus costs, damage stays at 1.0 and no energy is spent.
		data.energy(1);
		LivingIncomingDamageEvent starved = new LivingIncomingDamageEvent(zombie,
				new DamageContainer(source, 1.0F));
		MutationEvents.hurtEvent(starved);
		helper.assertTrue(starved.getAmount() == 1.0F && data.energy() == 1,
				"Claw bonus requires enough mutation energy");
		MutationRuntime.discard(player);
		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 100)
	public static void frenzyUsesSkeletonMaterialAndStaffWorks(GameTestHelper helper) {
		FakePlayer player = fighter(helper);
		MutationData data = MutationData.of(player);
		data.grant(Mutation.ADAMANTIUM_SKELETON);
		MutationRuntime runtime = MutationRuntime.of(player);
		Cow cow = EntityType.COW.create(helper.getLevel());
		cow.setNoAi(true);
		cow.setPos(player.position().add(0.0, 0.0, 2.0));
		// Unlike the zombie, whose events are built by hand, the cow is added to the level so the
		// Frenzy tick can find it as a target.
		helper.getLevel().addFreshEntity(cow);
		try {
			data.bind(Mutation.CLAWS, 0, Ability.FRENZY);
			// Pressing slot 0 starts Frenzy with three strikes left, credited to Claws.
			MutationAbilities.input(player, 0, true);
			helper.assertTrue(runtime.frenzyGene == Mutation.CLAWS && runtime.frenzyRemaining == 3,
					"Frenzy belongs to the single Claws mutation");
			int xp = data.xp(Mutation.CLAWS);
			float beforeHealth = cow.getHealth();
			// The attack tick is given a time one tick after now. Cow health must then drop by
			// 4.5, checked within a small float tolerance.
			MutationEvents.tickClawAttacks(player, data, runtime,
					MutationManager.now(player) + 1L);
			helper.assertTrue(Math.abs(beforeHealth - cow.getHealth() - 4.5) < 1.0e-3
							&& data.xp(Mutation.CLAWS) > xp,
					"Skeleton boosts Frenzy damage while Claws gain mastery");

			ItemStack staff = new ItemStack(AdamantiumWeapons.STAFF.get());
			// A max durability of 2031 matches the netherite tier the staff is built on.
			helper.assertTrue(staff.getItem() instanceof SwordItem
							&& staff.getMaxDamage() == 2031
							&& staff.getItem().getDefaultInstance().has(DataComponents.FIRE_RESISTANT),
					"Staff remains a durable fire-resistant weapon");
			// Durability damage is applied in postHurtEnemy, and only after hurtEnemy reports a
			// hit.
			if (staff.hurtEnemy(cow, player)) staff.postHurtEnemy(cow, player);
			helper.assertTrue(staff.getDamageValue() == 1, "Staff retains melee durability");
		} finally {
			cow.discard();
			MutationRuntime.discard(player);
		}
		helper.succeed();
	}
}
