// Stand-in host (not a game class): the example. Boots the mod and a world in run/ (or the folder given) with the
// operator player Dev, ticks it 20 times a second and runs each line of standard input between two ticks:
//   /<command>             a chat command as Dev (the mod's /xgene ..., /summon, /give, /effect give, /setblock, /fill, /tp, /damage);
//                          /setblock takes a block entity's data, e.g. minecraft:chest{LootTable:"minecraft:chests/simple_dungeon"}
//   key <KEY>              press and release a key (GLFW name: R, H, G, ESCAPE, ...); hold <KEY> / release <KEY>
//                          (hold W walks, with LEFT_CONTROL sprinting, LEFT_SHIFT sneaking)
//   click <label> [#<n>]   click the widget with that label on the open screen, or the n-th of them (with none open: a chat
//                          link, e.g. [Accept]); the screen is printed once the server has answered
//   type <text>            type text into the open screen (its focused edit box)
//   slot <n> [shift|right] click slot n of the open container screen (shift-click, right button)
//   join <name> [x y z]    another player joins (no client: its chat is printed as "[name] ..."); as <name> /<command>
//                          or as <name> click <label> runs a command or clicks a chat link as that player; as <name> hit
//                          attacks the entity in front of that player (Dev too)
//   use | hit | look       right click (an item whose use starts stays in use until "release use"); attack the entity
//                          in front (or dig the block in front); list the entities near Dev and the block he looks at
//   jump                   jump (from the ground)
//   wait <ticks>           let the world run
// It prints what Dev is shown (chat, [action bar], [screen] title, an alert's message and buttons). At the end of input it stops cleanly.
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Host;

public final class Example {
	private static final String END = "\u0000end";

	public static void main(String[] args) throws InterruptedException {
		Host host = Host.start(new File(args.length > 0 ? args[0] : "run").getAbsoluteFile(), System.out::println);
		System.out.println("Dev joined the world. Type /xgene status, key R, click <label>, look, wait 20 ...");
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (IOException e) {
				System.out.println("[input] " + e.getMessage());
			}
			lines.add(END);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		boolean echo = System.console() == null;
		long next = System.nanoTime();
		for (int waiting = 0;;) {
			host.tick();
			next += 50_000_000L;
			Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
			if (waiting > 0) {
				waiting--;
				continue;
			}
			String line = lines.poll();
			if (line == null || line.isBlank()) continue;
			if (line.equals(END)) break;
			if (echo) System.out.println("> " + line);
			try {
				waiting = run(host, line.trim());
			} catch (RuntimeException e) {
				System.out.println("[error] " + e);
			}
		}
		host.stop();
	}

	/**
	 * Runs one input line; returns the ticks to wait before the next: a quarter second after any line but `wait`, as
	 * fast as a player types, so what the line asked of the server has come back before the next one.
	 */
	private static int run(Host host, String line) {
		String[] parts = line.split(" ", 2);
		String argument = parts.length > 1 ? parts[1].trim() : "";
		switch (parts[0]) {
			case "key" -> host.key(argument);
			case "hold" -> host.hold(argument);
			case "release" -> {
				if (argument.equals("use")) host.releaseUse();
				else host.release(argument);
			}
			case "jump" -> host.jump();
			case "click" -> {
				String[] nth = argument.split(" #(?=\\d+$)");
				if (!host.click(nth[0], nth.length > 1 ? Integer.parseInt(nth[1]) : 0)) System.out.println("[click] no button \"" + argument + "\" on " + host.screen());
			}
			case "type" -> host.type(argument);
			case "join" -> {
				String[] at = argument.split(" ");
				ServerPlayer other = host.join(at[0], 0);
				if (at.length == 4) other.setPos(Double.parseDouble(at[1]), Double.parseDouble(at[2]), Double.parseDouble(at[3]));
				System.out.println(at[0] + String.format(Locale.ROOT, " joined the world at %.1f %.1f %.1f.", other.getX(), other.getY(), other.getZ()));
			}
			case "as" -> {
				String[] rest = argument.split(" ", 2);
				ServerPlayer other = host.server.getPlayerList().getPlayerByName(rest[0]);
				if (other == null || rest.length < 2) System.out.println("[as] no player \"" + rest[0] + "\" (join one first), or nothing to do");
				else if (rest[1].equals("hit")) host.hit(other);
				else if (rest[1].startsWith("click ")) {
					if (!host.clickLink(other, rest[1].substring(6).trim())) System.out.println("[click] no link \"" + rest[1].substring(6).trim() + "\" in " + rest[0] + "'s chat");
				} else host.server.getCommands().performPrefixedCommand(other.createCommandSourceStack(), rest[1]);
			}
			case "slot" -> {
				String[] slot = argument.split(" ");
				if (!host.clickSlot(Integer.parseInt(slot[0]), slot.length > 1 && slot[1].equals("right") ? 1 : 0, slot.length > 1 && slot[1].equals("shift")))
					System.out.println("[slot] no slot " + slot[0] + " on " + host.screen());
			}
			case "use" -> host.use();
			case "hit" -> host.hit();
			case "look" -> host.look().forEach(System.out::println);
			case "wait" -> {
				return Integer.parseInt(argument);
			}
			default -> {
				if (line.startsWith("/")) host.command(line);
				else System.out.println("Unknown input. Use /<command>, key, hold, release <KEY>, click <label> [#<n>], type <text>, join <name>, as <name> ..., slot <n> [shift|right], use, release use, hit, jump, look, wait <ticks>.");
			}
		}
		return 5;
	}
}
