// Stand-in for Minecraft 1.21.1: net.minecraft.Util. Holds only the members this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Util {
	public static long getMillis() { return getNanos() / 1_000_000L; }

	public static long getNanos() { return System.nanoTime(); }

	public static <T, R> Function<T, R> memoize(Function<T, R> function) {
		Map<T, R> cache = new ConcurrentHashMap<>();
		return new Function<>() {
			@Override public R apply(T key) { return cache.computeIfAbsent(key, function); }
			@Override public String toString() { return "memoize/1[function=" + function + ", size=" + cache.size() + "]"; }
		};
	}
}
