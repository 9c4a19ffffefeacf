// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent. Holds only the members this mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
	private final Player player;

	public ItemEntityPickupEvent(Player player, ItemEntity item) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	/** Fired when a player touches an item entity; decides whether the pickup may happen. */
	public static class Pre extends ItemEntityPickupEvent {
		private TriState canPickup = TriState.DEFAULT;

		public Pre(Player player, ItemEntity item) {
			super(player, item);
		}

		/** TRUE forces the pickup, FALSE prevents it, DEFAULT leaves it to the vanilla checks. */
		public void setCanPickup(TriState state) {
			this.canPickup = state;
		}

		public TriState canPickup() {
			return canPickup;
		}
	}
}
