// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import java.nio.file.Path;

/**
 * Unlike ServerWorld, this stub is built from a data folder alone.
 */
public class class_3218 {
    private final class_26 states;

    public class_3218(Path dataDirectory) {
        this.states = new class_26(dataDirectory);
    }

    public class_26 method_17983() {
        return states;
    }
}
