// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.registration.NetworkRegistry. The table of registered play payloads, by id.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class NetworkRegistry {
	private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

	static synchronized void register(PayloadRegistration<?> registration) {
		ResourceLocation id = registration.type().id();
		if (PAYLOADS.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
		PAYLOADS.put(id, registration);
	}

	/** The registration for a payload id, or null. */
	public static synchronized PayloadRegistration<?> get(ResourceLocation id) {
		return PAYLOADS.get(id);
	}
}
