// Stand-in for Minecraft 1.21.1: net.minecraft.gametest.framework.GameTestAssertException. Holds only the members this mod calls.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
	public GameTestAssertException(String message) {super(message);}
}
