// Stand-in for the loader's ModConfig: a mod's config file, loaded and reloaded as the loader does.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {

    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** The file in the config folder, such as zombie_custom_drops-common.toml. */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get()
                .resolve(container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void load() {
        spec.load(getFullPath());
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    /** What the game does when the file changes. */
    public void reload() {
        spec.load(getFullPath());
        container.getEventBus().post(new ModConfigEvent.Reloading(this));
    }
}
