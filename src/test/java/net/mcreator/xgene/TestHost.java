package net.mcreator.xgene;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.Host;

/** The one test helper: boots the loader and the world (the Host the example runs) in a run folder and keeps what Dev is shown. */
public final class TestHost implements AutoCloseable {
	public final Host host;
	public final List<String> shown = new ArrayList<>();

	public TestHost(Path runDir) {
		host = Host.start(runDir.toFile(), shown::add);
	}

	public String lastShown() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	@Override
	public void close() {
		host.stop();
	}
}
