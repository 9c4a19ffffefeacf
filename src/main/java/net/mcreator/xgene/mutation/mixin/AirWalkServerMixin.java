/*
 * Clears the shadowed clientIsFloating flag after the server handles each movement packet, for every player
 * PhasingPowers.airTravel approves. Injecting at RETURN overrides whatever value the handler set
 * for that packet.
 */
package net.mcreator.xgene.mutation.mixin;

import net.mcreator.xgene.mutation.PhasingPowers;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class AirWalkServerMixin {
	@Shadow
	public ServerPlayer player;
	@Shadow
	private boolean clientIsFloating;

	@Inject(method = "handleMovePlayer", at = @At("RETURN"))
	private void xgene$authorizedAirWalk(ServerboundMovePlayerPacket packet, CallbackInfo info) {
		if (PhasingPowers.airTravel(player))
			clientIsFloating = false;
	}
}
