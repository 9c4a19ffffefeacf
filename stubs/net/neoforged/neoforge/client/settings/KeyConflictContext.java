// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.settings.KeyConflictContext. Holds only the members this mod calls.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** When a key mapping is active. */
public enum KeyConflictContext implements IKeyConflictContext {
	/** Active while playing, with no screen open. */
	IN_GAME {
		@Override
		public boolean isActive() {
			return Minecraft.getInstance().screen == null;
		}
	}
}
