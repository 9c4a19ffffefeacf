// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.DataVersion. Holds only the members this mod calls.
package net.minecraft.world.level.storage;

public class DataVersion {
	private final int version;

	public DataVersion(int version) {this(version, "main");}
	public DataVersion(int version, String series) {this.version = version;}

	public int getVersion() {return version;}
}
