// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.storage.DataVersion. Holds only the members this mod calls.
package net.minecraft.world.level.storage;

public class DataVersion {
	private final int version;
	private final String series;

	public DataVersion(int version) {this(version, "main");}
	public DataVersion(int version, String series) {this.version = version; this.series = series;}

	public int getVersion() {return version;}
	public String getSeries() {return series;}
}
