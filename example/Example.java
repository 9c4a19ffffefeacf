// Stand-in host (not a game class): the example. Boots the mod and a world in run/ (or the folder given) with the
// operator player Dev, ticks it 20 times a second and runs each line of standard input between two ticks:
//   /<command>             a chat command as Dev (the mod's /xgene ..., /summon, /give, /effect give)
//   key <KEY>              press and release a key (GLFW name: R, H, G, ESCAPE, ...); hold <KEY> / release <KEY>
//   click <label>          click the widget with that label on the open screen
//   use | hit | look       right click (an item whose use starts stays in use until "release use"); attack the entity
//                          in front (or dig the block in front); list the entities near Dev
//   jump                   jump (from the ground)
//   wait <ticks>           let the world run
// It prints what Dev is shown (chat, [action bar], [screen] title and buttons). At the end of input it stops cleanly.
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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

	/** Runs one input line; returns the ticks to wait before the next. */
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
				if (!host.click(argument)) System.out.println("[click] no button \"" + argument + "\" on " + host.screen());
			}
			case "use" -> host.use();
			case "hit" -> host.hit();
			case "look" -> host.look().forEach(System.out::println);
			case "wait" -> {
				return Integer.parseInt(argument);
			}
			default -> {
				if (line.startsWith("/")) host.command(line);
				else System.out.println("Unknown input. Use /<command>, key, hold, release <KEY>, click <label>, use, release use, hit, jump, look, wait <ticks>.");
			}
		}
		return 0;
	}
}
