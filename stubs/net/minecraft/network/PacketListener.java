// Stand-in for Minecraft 1.21.1: net.minecraft.network.PacketListener. The side that handles a connection's packets.
package net.minecraft.network;

public interface PacketListener {
}
