// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.ClickEvent. Holds only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
	private final ClickEvent.Action action;
	private final String value;

	public ClickEvent(ClickEvent.Action action, String value) {
		this.action = action;
		this.value = value;
	}

	public ClickEvent.Action getAction() { return action; }

	public String getValue() { return value; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof ClickEvent other && action == other.action && Objects.equals(value, other.value); }

	@Override
	public int hashCode() { return 31 * action.hashCode() + Objects.hashCode(value); }

	@Override
	public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

	public enum Action {
		OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
	}
}
