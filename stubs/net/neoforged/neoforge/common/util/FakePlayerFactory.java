// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.util.FakePlayerFactory. Holds only the members this mod calls.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.Map;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
	private static final Map<FakePlayerKey, FakePlayer> fakePlayers = new HashMap<>();

	private record FakePlayerKey(ServerLevel level, GameProfile username) {}

	/** One fake player per level and profile, made on first use. */
	public static FakePlayer get(ServerLevel level, GameProfile username) {
		return fakePlayers.computeIfAbsent(new FakePlayerKey(level, username), key -> new FakePlayer(key.level(), key.username()));
	}
}
