/* Stand-in for Fabric: keeps the kits it is started with. */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * getKit before with gives null, where Fabric throws; with keeps the kits without starting them.
 */
public class Fabric {
    private static Fabric instance;

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        instance = fabric;
        return fabric;
    }

    public static <T> T getKit(Class<T> type) {
        if (instance != null) {
            for (Object kit : instance.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        private Object[] kits = new Object[0];

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
