// Stand-in for Minecraft 1.21.1: net.minecraft.commands.CommandSource. Whatever receives a command's feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
	// Feedback sent to NULL goes nowhere; CommandSourceStack then hands it to its player or stdout.
	CommandSource NULL = new CommandSource() {
		@Override public void sendSystemMessage(Component message) {}
		@Override public boolean acceptsSuccess() { return false; }
		@Override public boolean acceptsFailure() { return false; }
		@Override public boolean shouldInformAdmins() { return false; }
	};

	void sendSystemMessage(Component message);

	boolean acceptsSuccess();

	boolean acceptsFailure();

	boolean shouldInformAdmins();
}
