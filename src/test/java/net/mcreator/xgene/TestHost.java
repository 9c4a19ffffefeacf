package net.mcreator.xgene;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.Host;

/** The one test helper: boots the loader and the world (the Host the example runs) in a run folder and keeps what Dev is shown. */
public final class TestHost implements AutoCloseable {
	/** The server config of most tests: no X-Gene roll at first login, so Dev holds only what a test grants. */
	public static final String NO_ROLL = "xgeneChance = 0.0\n";
	public final Host host;
	public final List<String> shown = new ArrayList<>();

	public TestHost(Path runDir) {
		host = Host.start(runDir.toFile(), shown::add);
	}

	/** Writes serverconfig/xgene-server.toml and (unless null) xgene-character-server.toml with the given TOML into the run folder, then starts there. */
	public static TestHost start(Path runDir, String serverToml, String characterToml) {
		try {
			Files.createDirectories(runDir.resolve("serverconfig"));
			Files.writeString(runDir.resolve("serverconfig/xgene-server.toml"), serverToml);
			if (characterToml != null) Files.writeString(runDir.resolve("serverconfig/xgene-character-server.toml"), characterToml);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new TestHost(runDir);
	}

	/** Binds "gene:ABILITY" (e.g. "magnetism:METAL") to key slot 0-7 (Z X C V G B N M) of loadout 0-2 with the payload the Mutation menu's Loadouts tab sends, then lets it arrive (the server takes one input per 3 ticks). */
	public void bind(int loadout, int slot, String binding) {
		net.mcreator.xgene.mutation.MutationNetwork.send(net.mcreator.xgene.mutation.MutationNetwork.Action.BIND, slot, loadout + "|" + binding);
		host.tick(3);
	}

	/** Presses and releases a key, then lets the client send its input, the server take it and the answer come back, and the server's input pause (3 ticks) pass. */
	public void press(String key) {
		host.key(key);
		host.tick(4);
	}

	/** Runs a /summon command and returns the entity it made (the newest in Dev's level). */
	public net.minecraft.world.entity.LivingEntity summon(String command) {
		host.command(command);
		net.minecraft.world.entity.Entity newest = null;
		for (net.minecraft.world.entity.Entity entity : host.player.serverLevel().getAllEntities()) if (newest == null || entity.getId() > newest.getId()) newest = entity;
		return (net.minecraft.world.entity.LivingEntity) newest;
	}

	/** Runs a command and returns the last line Dev is shown (its answer). */
	public String reply(String command) {
		host.command(command);
		return lastShown();
	}

	public String lastShown() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	@Override
	public void close() {
		host.stop();
	}
}
