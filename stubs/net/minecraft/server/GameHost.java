// Stand-in for the game and its mod loader: it starts the mod as the loader does, then kills mobs on a
// user's command from standard input and prints the drops the mod added.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.renvania.zombiecustomdrops.ZombieCustomDrops;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import org.apache.logging.log4j.core.config.Configurator;

public final class GameHost {

    private static final List<String> KILLERS = List.of("player", "pet", "mob", "none");

    /** The server-side level where mobs die. */
    public final Level level = new Level(false);
    public final ModConfig config;

    /** Loads the mod from the game folder as the loader does: construct, load its config, common setup. */
    public GameHost(Path gameDir) throws IOException {
        Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);
        FMLPaths.loadAbsolutePaths(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(ZombieCustomDrops.MODID, modBus);
        new ZombieCustomDrops(container, modBus);
        config = container.getConfigs().get(0);
        config.load();
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
    }

    /** player, a wolf tamed by a player (pet), a skeleton (mob), or null for none. */
    public LivingEntity killer(String kind) {
        return switch (kind) {
            case "player" -> new Player(level);
            case "pet" -> {
                TamableAnimal wolf = new TamableAnimal(EntityType.WOLF, level);
                wolf.tame(new Player(level));
                yield wolf;
            }
            case "mob" -> new LivingEntity(EntityType.SKELETON, level);
            default -> null;
        };
    }

    /** Kills a mob of the given id, or returns null for an unknown id. */
    public List<ItemEntity> kill(String mobId, String killer, int looting) {
        ResourceLocation id = ResourceLocation.tryParse(mobId);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null) return null;
        LivingEntity mob = new LivingEntity(type, level);
        mob.setPos(8.5, 64, -3.5);
        return kill(mob, killer(killer), looting);
    }

    /** Posts the mob's death, the killer (or null) holding a sword with that Looting level; the drops. */
    public List<ItemEntity> kill(LivingEntity mob, LivingEntity killer, int looting) {
        if (killer != null) {
            ItemStack sword = new ItemStack(BuiltInRegistries.ITEM.getOptional(
                    ResourceLocation.tryParse("iron_sword")).orElseThrow(), 1);
            sword.enchant(killer.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING), looting);
            killer.setMainHandItem(sword);
        }
        return new ArrayList<>(NeoForge.EVENT_BUS
                .post(new LivingDropsEvent(mob, new DamageSource(killer), new ArrayList<>())).getDrops());
    }

    /** One drop as item id, count, custom data when set, and position. */
    public static String describe(ItemEntity drop) {
        ItemStack stack = drop.getItem();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return stack.getItem() + " x" + stack.getCount() + (data == null ? "" : " " + data.tag())
                + " at " + drop.getX() + " " + drop.getY() + " " + drop.getZ();
    }

    public static void main(String[] args) throws IOException {
        GameHost host = new GameHost(Path.of(args.length > 0 ? args[0] : ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 1 && words[0].equals("reload")) {
                host.config.reload();
            } else if (words[0].equals("kill") && (words.length == 3 || words.length == 4 && words[3].matches("\\d{1,3}"))
                    && KILLERS.contains(words[2])) {
                List<ItemEntity> drops = host.kill(words[1], words[2], words.length == 4 ? Integer.parseInt(words[3]) : 0);
                if (drops == null) System.out.println("unknown mob " + words[1]);
                else if (drops.isEmpty()) System.out.println("no extra drop");
                else drops.forEach(drop -> System.out.println(describe(drop)));
            } else {
                System.out.println("usage: kill <mob id> <player|pet|mob|none> [looting] | reload");
            }
        }
    }
}
