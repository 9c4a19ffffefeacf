// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.GameRenderer. Holds only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Minecraft getMinecraft() {
		return minecraft;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}
}
