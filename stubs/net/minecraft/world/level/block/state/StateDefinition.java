// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.StateDefinition. Holds only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
	private final Map<String, Property<?>> propertiesByName;
	private final List<S> states;

	protected StateDefinition(Function<O, S> stateValueFunction, O owner, StateDefinition.Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
		// Properties keep the order they were added in here, while Minecraft sorts them by name,
		// so getPossibleStates can list states in a different order; stateValueFunction is
		// ignored.
		this.propertiesByName = Collections.unmodifiableMap(new LinkedHashMap<>(propertiesByName));
		// Every combination of values, first property varying slowest.
		List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
		combos.add(new LinkedHashMap<>());
		for (Property<?> property : this.propertiesByName.values()) {
			List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<Property<?>, Comparable<?>> combo : combos)
				for (Comparable<?> value : property.getPossibleValues()) {
					Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
					map.put(property, value);
					next.add(map);
				}
			combos = next;
		}
		Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
		List<S> list = new ArrayList<>();
		for (Map<Property<?>, Comparable<?>> combo : combos) {
			S state = factory.create(owner, combo);
			byValues.put(combo, state);
			list.add(state);
		}
		for (S state : list) state.populateNeighbours(byValues);
		this.states = Collections.unmodifiableList(list);
	}

	public List<S> getPossibleStates() {return states;}
	public S any() {return states.get(0);}

	public static class Builder<O, S extends StateHolder<O, S>> {
		private final O owner;
		private final Map<String, Property<?>> properties = new LinkedHashMap<>();

		public Builder(O owner) {this.owner = owner;}

		public StateDefinition.Builder<O, S> add(Property<?>... properties) {
			for (Property<?> property : properties) {
				// Only duplicate names are rejected here; Minecraft also throws for a property
				// with fewer than two values.
				if (this.properties.containsKey(property.getName())) throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
				this.properties.put(property.getName(), property);
			}
			return this;
		}

		public StateDefinition<O, S> create(Function<O, S> stateValueFunction, StateDefinition.Factory<O, S> factory) {
			return new StateDefinition<>(stateValueFunction, owner, factory, properties);
		}
	}

	/** Stand-in: makes one state of an owner from its property values. */
	public interface Factory<O, S> {
		S create(O owner, Map<Property<?>, Comparable<?>> values);
	}
}
