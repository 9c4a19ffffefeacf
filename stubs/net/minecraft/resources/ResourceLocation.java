// Stand-in for Minecraft 1.21.1: net.minecraft.resources.ResourceLocation. Holds only the members this mod calls.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public final class ResourceLocation implements Comparable<ResourceLocation> {
	public static final char NAMESPACE_SEPARATOR = ':';
	public static final String DEFAULT_NAMESPACE = "minecraft";
	private final String namespace;
	private final String path;

	private ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	private static ResourceLocation createUntrusted(String namespace, String path) {
		if (!isValidNamespace(namespace)) throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
		if (!isValidPath(path)) throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
		return new ResourceLocation(namespace, path);
	}

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return createUntrusted(namespace, path); }

	public static ResourceLocation withDefaultNamespace(String path) { return createUntrusted(DEFAULT_NAMESPACE, path); }

	public static ResourceLocation parse(String location) { return bySeparator(location, NAMESPACE_SEPARATOR); }

	public static ResourceLocation bySeparator(String location, char separator) {
		int i = location.indexOf(separator);
		if (i < 0) return withDefaultNamespace(location);
		String path = location.substring(i + 1);
		return i == 0 ? withDefaultNamespace(path) : fromNamespaceAndPath(location.substring(0, i), path);
	}

	public static ResourceLocation tryParse(String location) {
		if (location == null) return null;
		int i = location.indexOf(NAMESPACE_SEPARATOR);
		String namespace = i <= 0 ? DEFAULT_NAMESPACE : location.substring(0, i);
		String path = i < 0 ? location : location.substring(i + 1);
		return tryBuild(namespace, path);
	}

	public static ResourceLocation tryBuild(String namespace, String path) {
		return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
	}

	public String getNamespace() { return namespace; }

	public String getPath() { return path; }

	public ResourceLocation withPath(String path) { return createUntrusted(namespace, path); }

	public ResourceLocation withSuffix(String suffix) { return withPath(path + suffix); }

	@Override
	public String toString() { return namespace + NAMESPACE_SEPARATOR + path; }

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
	}

	@Override
	public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

	@Override
	public int compareTo(ResourceLocation other) {
		int c = path.compareTo(other.path);
		return c != 0 ? c : namespace.compareTo(other.namespace);
	}

	public static boolean isValidPath(String path) {
		for (int i = 0; i < path.length(); i++) if (!validPathChar(path.charAt(i))) return false;
		return true;
	}

	public static boolean isValidNamespace(String namespace) {
		for (int i = 0; i < namespace.length(); i++) if (!validNamespaceChar(namespace.charAt(i))) return false;
		return true;
	}

	public static boolean validPathChar(char c) {
		return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.';
	}

	public static boolean validNamespaceChar(char c) {
		return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
	}
}
