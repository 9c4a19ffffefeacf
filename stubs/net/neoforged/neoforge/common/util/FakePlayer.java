// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.util.FakePlayer. Holds only the members this mod calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** A server player with no client: it is never hurt, never ticks and drops the messages it is sent to the action bar. */
public class FakePlayer extends ServerPlayer {
	public FakePlayer(ServerLevel level, GameProfile name) { super(level.getServer(), level, name); }

	@Override public void displayClientMessage(Component message, boolean actionBar) {}
	@Override public boolean isInvulnerableTo(DamageSource source) { return true; }
	@Override public boolean canHarmPlayer(Player player) { return false; }
	@Override public void die(DamageSource source) {}
	@Override public void tick() {}
}
