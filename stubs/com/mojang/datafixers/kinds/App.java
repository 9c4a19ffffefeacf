// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.kinds.App. A value of type F<A>, for higher-kinded code.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
