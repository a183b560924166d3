// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.gametest.v1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method of a "fabric-gametest" entrypoint as a game test taking a GameTestHelper. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** The structure placed for the test, as an identifier. */
    String structure();

    /** The test environment, as an identifier; tests with the same environment share its setup. */
    String environment();

    /** Ticks after which the test fails if it has not succeeded. */
    int maxTicks();
}
