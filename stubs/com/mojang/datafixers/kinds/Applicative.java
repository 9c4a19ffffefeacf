// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.kinds.Applicative. Only the mapping that Products.P1.apply uses.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
	<T, R> App<F, R> map(Function<? super T, ? extends R> func, App<F, T> ts);

	interface Mu extends K1 {
	}
}
