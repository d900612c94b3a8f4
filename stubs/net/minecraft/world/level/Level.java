// Stand-in for the game's Level: a world on the server or the client side.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public class Level {

    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
