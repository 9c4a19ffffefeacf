// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.kinds.K1. Marker for a type constructor with one parameter.
package com.mojang.datafixers.kinds;

public interface K1 {
}
