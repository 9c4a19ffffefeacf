/*
 * Measures combat training in worlds started from config text. start sets the hand-to-hand skill
 * cap to 100 and adds each test's own [combat] keys, such as chance caps of 0 or 0.95, so that
 * chance-based results either cannot happen or are very likely. The helpers summon mobs, measure
 * one punch on a fresh zombie and place a second player, Foe, facing Dev. The tests compare attack
 * speed, damage, stamina, health, arrow motion and particle counts before and after an action or a
 * skill change.
 */
package net.mcreator.xgene;

import static net.mcreator.xgene.TestHost.NO_ROLL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.mcreator.xgene.mutation.CharacterData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;

/** Combat training: skill bonuses to attack speed, damage and crits, dodges for stamina, sword clashes, archery, shield sparks. */
class CombatTrainingTest {
	@TempDir
	Path run;

	/**
	 * The combat text is added under the [combat] header as it is, so an empty string keeps that
	 * section's defaults.
	 */
	private static TestHost start(Path dir, String combat) {
		return TestHost.start(dir, NO_ROLL, "[combatSkillCaps]\nhandToHand = 100\n[combat]\n" + combat);
	}

	/**
	 * The lowercased simple class name serves as the summon id, such as zombie or warden. The
	 * lookup takes the first mob of that class at full health within 24 blocks, which skips mobs
	 * already hurt.
	 */
	private static <T extends Mob> T summon(TestHost game, Class<T> type, String where) {
		game.host.command("/summon " + type.getSimpleName().toLowerCase() + " " + where);
		return game.host.player.level().getEntitiesOfClass(type, game.host.player.getBoundingBox().inflate(24)).stream()
				.filter(mob -> mob.getHealth() == mob.getMaxHealth()).findFirst().orElseThrow();
	}

	/** Health a fresh zombie two blocks in front of Dev loses to one full-strength punch. */
	private static float punch(TestHost game) {
		// 21 ticks lets the attack cooldown fill completely before the punch.
		game.host.tick(21);
		Zombie zombie = summon(game, Zombie.class, "~ ~ ~2");
		game.host.hit();
		// The zombie is removed so punches do not pile up zombies; its health is still read from
		// the removed object.
		zombie.discard();
		return zombie.getMaxHealth() - zombie.getHealth();
	}

	@Test
	void skillRaisesUnarmedAttackSpeedAndDamage() {
		try (TestHost game = start(run, "criticalChanceCap = 0.0\n")) {
			game.host.tick(20);
			// The base player attack speed of 4.0 plus 0.04 per skill level gives 4.04 at level 1
			// and 4.4 at level 10.
			assertEquals(4.04, game.host.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
			float novice = punch(game);
			game.host.command("/xgene combat set Dev hand_to_hand 10");
			game.host.tick(20);
			assertEquals(4.4, game.host.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
			assertTrue(punch(game) > novice + 1.5F, "skill 10 adds 2 damage a punch, skill 1 0.2");
		}
	}

	@Test
	void unarmedCriticalsComeWithSkill() {
		float plain;
		// Each world gets its own subfolder so the two configs do not share a run directory.
		try (TestHost game = start(run.resolve("none"), "criticalChanceCap = 0.0\n")) {
			game.host.command("/xgene combat set Dev hand_to_hand 100");
			plain = punch(game);
		}
		try (TestHost game = start(run.resolve("crits"), "criticalChanceCap = 0.95\n")) {
			game.host.command("/xgene combat set Dev hand_to_hand 100");
			// The best of three punches at a 0.95 cap almost surely includes a critical.
			float best = Math.max(punch(game), Math.max(punch(game), punch(game)));
			assertTrue(best > plain + 0.3F, best + " vs " + plain);
		}
	}

	/** Foe, a second player, 1.5 blocks in front of Dev and facing him. */
	private static ServerPlayer foe(TestHost game) {
		// Foe at yaw 180 faces toward negative z, back at Dev, who is then turned to yaw 0 to face
		// positive z toward Foe.
		ServerPlayer foe = game.host.join("Foe", 0);
		ServerPlayer dev = game.host.player;
		foe.moveTo(dev.getX(), dev.getY(), dev.getZ() + 1.5, 180.0F, 0.0F);
		dev.moveTo(dev.getX(), dev.getY(), dev.getZ(), 0.0F, 0.0F);
		return foe;
	}

	@Test
	void dodgesCostStaminaWhichRegeneratesButBossesAreNotDodged() {
		try (TestHost game = start(run, "minimumDodgeChance = 0.95\nmaximumDodgeChance = 0.95\n")) {
			ServerPlayer foe = foe(game);
			ServerPlayer dev = game.host.player;
			CharacterData character = CharacterData.of(dev);
			// A 95% dodge: the first blow Dev dodges costs 8 stamina and no health (a blow that lands is healed).
			for (int i = 0; i < 5 && character.stamina() == 100.0; i++) {
				game.host.tick(21);
				dev.setHealth(dev.getMaxHealth());
				foe.attack(dev);
			}
			// 92 is exactly one dodge: 100 minus 8.
			assertEquals(92.0, character.stamina(), 1e-6);
			assertEquals(20.0F, dev.getHealth());
			// 60 ticks is 3 seconds, one second beyond the regeneration delay.
			game.host.tick(60);
			assertTrue(character.stamina() >= 97.0, "stamina regenerates after its 2 s delay: " + character.stamina());
			// A warden's blows (Resistance IV takes most of them) are never dodged.
			foe.discard();
			// Amplifier 3 is Resistance IV, for 60 seconds, so the warden's blows can land without
			// killing Dev.
			game.host.command("/effect give Dev resistance 60 3");
			Warden warden = summon(game, Warden.class, "~ ~ ~1.5");
			for (int i = 0; i < 2; i++) {
				game.host.tick(21);
				float health = dev.getHealth();
				double stamina = character.stamina();
				// The attack is called directly, without waiting for the warden's own AI. Health
				// must drop and stamina stay the same, which shows no dodge happened.
				warden.doHurtTarget(dev);
				assertTrue(dev.getHealth() < health);
				assertEquals(stamina, character.stamina(), 1e-6);
			}
		}
	}

	@Test
	void swordsOfTwoPlayersSwingingIntoEachOtherClash() {
		try (TestHost game = start(run, "clashBaseChance = 1.0\n")) {
			ServerPlayer foe = foe(game);
			ServerPlayer dev = game.host.player;
			game.host.command("/give Dev iron_sword");
			game.host.command("/give Foe iron_sword");
			boolean clashed = false;
			// Each round Foe strikes and Dev hits back in the same tick; after 8 ticks, neither
			// health having changed counts as a clash. The loop tries up to 8 rounds.
			for (int round = 0; round < 8 && !clashed; round++) {
				game.host.tick(21);
				float devHealth = dev.getHealth(), foeHealth = foe.getHealth();
				foe.attack(dev);
				game.host.hit();
				game.host.tick(8);
				clashed = dev.getHealth() == devHealth && foe.getHealth() == foeHealth;
			}
			assertTrue(clashed, "at 80% a clash cancels both blows");
		}
	}

	@Test
	void archerySkillSpeedsAndAimsArrows() {
		try (TestHost game = start(run, "")) {
			game.host.command("/give Dev bow");
			game.host.command("/give Dev arrow 4");
			game.host.command("/xgene combat set Dev archery 10");
			// A zombie 16 blocks ahead, 0.57 to the side: Dev's aim passes beside it.
			Zombie zombie = summon(game, Zombie.class, "~0.57 ~ ~16");
			ServerPlayer dev = game.host.player;
			// The arrow leaves 0.1 below the eye. The pitch from atan2 of that drop over 16 blocks
			// aims at the zombie's centre height, while yaw 0 keeps the shot straight ahead and
			// 0.57 to one side of it.
			double drop = dev.getEyeY() - 0.1 - zombie.getBoundingBox().getCenter().y;
			dev.moveTo(dev.getX(), dev.getY(), dev.getZ(), 0.0F, (float) Math.toDegrees(Math.atan2(drop, 16.0)));
			game.host.use();
			// 20 ticks of use is a full draw before the release.
			game.host.tick(20);
			game.host.releaseUse();
			Arrow arrow = dev.level().getEntitiesOfClass(Arrow.class, dev.getBoundingBox().inflate(4)).get(0);
			Vec3 toZombie = zombie.getBoundingBox().getCenter().subtract(arrow.position()).normalize();
			assertTrue(arrow.getDeltaMovement().length() > 3.2, "a full draw flies at 3, +10% at skill 10");
			// The arrow's direction must be within 0.2 degrees of the line to the zombie.
			assertTrue(arrow.getDeltaMovement().normalize().dot(toZombie) > Math.cos(Math.toRadians(0.2)), "aim assist turns it to the zombie");
			game.host.tick(10);
			assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		}
	}

	@Test
	void aShieldBlockShowsASpark() {
		try (TestHost game = start(run, "")) {
			game.host.command("/give Dev shield");
			Zombie zombie = summon(game, Zombie.class, "~ ~ ~1.5");
			game.host.use();
			// The ticks after use give the shield time to come up before the zombie's blow.
			game.host.tick(6);
			// countParticles returns text, so it is parsed to compare the count before and after.
			int before = Integer.parseInt(game.host.minecraft.particleEngine.countParticles());
			zombie.doHurtTarget(game.host.player);
			game.host.tick(1);
			// Full health shows that the shield took the blow.
			assertEquals(20.0F, game.host.player.getHealth());
			assertTrue(Integer.parseInt(game.host.minecraft.particleEngine.countParticles()) > before);
		}
	}
}
