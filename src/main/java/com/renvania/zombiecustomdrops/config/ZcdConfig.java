/*
 * Defines the mod's config spec with a drops section and a filter section. It turns the raw string
 * lists into parsed drop rules and a target filter. rebuild parses each rule through parse,
 * skipping invalid lines with a warning. It also resolves the filter's ids and tags, then
 * publishes immutable snapshots in volatile fields that DropHandler reads through entries and
 * isTarget. Entity-specific ids in rules and filter are limited to the fixed zombie-family set,
 * and isTarget also requires it for tag matches. The debug, looting and cap settings are read live
 * from the spec suppliers on each call.
 */
package com.renvania.zombiecustomdrops.config;

import com.renvania.zombiecustomdrops.ZombieCustomDrops;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Everything is read from a TOML list of rule strings - one drop choice per
 * line in the config file:
 *
 * <pre>
 * extraDrops = [
 *   "minecraft:rotten_flesh;0.35;1;2",
 *   "drowned=minecraft:copper_ingot;0.3;1;3",
 *   "#forge:zombies=minecraft:gold_ingot;0.05;1;1",
 * ]
 * entities = ["minecraft:zombie", "#forge:zombies"]
 * </pre>
 *
 * Rule format: {@code [entity=]item[{snbt}];chance;min;max}
 * -  {@code entity=...}   optional prefix restricting the rule to one mob or
 *                         a {@code #tag}; without it the rule applies to every
 *                         targeted mob in the zombie family.
 * -  {@code item}         any registry item id (vanilla or modded).
 * -  {@code {snbt}}       optional vanilla NBT (vanilla syntax
 *                         {@code {foo:1b,s:"x"}}) applied as the stack's
 *                         custom data.
 * -  {@code chance}       0.0 - 1.0, rolled independently per entry.
 * -  {@code min}/{@code max} stack-size range (defaults 1..1).
 */
public final class ZcdConfig {

    private static final Logger LOGGER = LogManager.getLogger(ZombieCustomDrops.MODID);

    public static final ModConfigSpec SPEC;

    /**
     * Each supplier returns the current value from the loaded config when get is called.
     */
    public static final Supplier<List<? extends String>> EXTRA_DROPS;
    public static final Supplier<List<? extends String>> ENTITY_FILTER;
    public static final Supplier<Boolean> REQUIRE_PLAYER_KILL;
    public static final Supplier<Boolean> DEBUG_LOG;
    public static final Supplier<Double> LOOTING_BONUS;
    public static final Supplier<Integer> MAX_DROPS_PER_KILL;

    /** Zombie-family gate: only mobs that should ever get extra drops. */
    private static final Set<EntityType<?>> ZOMBIE_FAMILY = Set.of(
            EntityType.ZOMBIE,
            EntityType.HUSK,
            EntityType.DROWNED,
            EntityType.ZOMBIE_VILLAGER,
            EntityType.ZOMBIFIED_PIGLIN);

    static {
        // push and pop nest the keys, giving drops.extraDrops, drops.maxExtraDropsPerKill,
        // drops.lootingChanceBonus, filter.entities, filter.requirePlayerKill and filter.debugLog.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment(
                "Zombie Custom Drops configuration",
                "Each entry in extraDrops rolls independently on every matching kill.",
                "Format: \"[entity=]item[{snbt}];chance;min;max\"",
                "  entity : optional mob id or #tag restricting the entry (\"minecraft:drowned=...\", \"#forge:zombies=...\")",
                "  {snbt} : optional NBT applied to the stack (\"minecraft:potion{Potion:\\\"minecraft:healing\\\"}\")",
                "  chance : 0.0-1.0 (0.15 = 15% chance)",
                "  min/max: optional stack-size range, defaults to 1")
          .push("drops");

        // The validator accepts any String, so a malformed rule passes the spec and is only
        // rejected later in parse.
        EXTRA_DROPS = b.defineListAllowEmpty("extraDrops", List.of(
                "minecraft:rotten_flesh;0.35;1;2",
                "minecraft:bone;0.20;1;2",
                "minecraft:coal;0.15;1;2",
                "minecraft:carrot;0.10;1;2",
                "minecraft:potato;0.10;1;2",
                "minecraft:iron_ingot;0.08;1;1",
                "minecraft:phantom_membrane;0.05;1;1",
                "minecraft:ender_pearl;0.04;1;1",
                "minecraft:blaze_rod;0.03;1;1",
                "minecraft:drowned=minecraft:copper_ingot;0.30;1;3"),
                o -> o instanceof String);

        // Allowed range is 0..64 with a default of 1, so by default at most one extra item type
        // drops per kill.
        MAX_DROPS_PER_KILL = b.comment(
                        "Extra item types per kill are drawn from all successful rolls; this caps how many actually drop (0 = unlimited).")
                .defineInRange("maxExtraDropsPerKill", 1, 0, 64);

        // This value is per Looting level and may be 0..1. The resulting chance is capped at 1.0
        // when rolled.
        LOOTING_BONUS = b.comment(
                        "Chance bonus per Looting enchant level on the kill (0.01 = +1% per level).")
                .defineInRange("lootingChanceBonus", 0.01D, 0.0D, 1.0D);

        b.pop();

        b.comment("Which entities get extra drops.",
                "Plain entity ids (\"minecraft:zombie\") or entity-type tags (\"#minecraft:zombies\").")
          .push("filter");
        ENTITY_FILTER = b.defineListAllowEmpty("entities", List.of(
                "minecraft:zombie",
                "minecraft:husk",
                "minecraft:drowned",
                "minecraft:zombie_villager",
                "minecraft:zombified_piglin"),
                o -> o instanceof String);
        REQUIRE_PLAYER_KILL = b.comment("If true, extra drops only roll when a player lands the kill.")
                .define("requirePlayerKill", false);
        DEBUG_LOG = b.comment("Log every rolled extra drop (item, count, entity).")
                .define("debugLog", false);
        b.pop();

        // Built after every define, so each supplier above belongs to this spec.
        SPEC = b.build();
    }

    // ---- parsed state -------------------------------------------------------

    /** One parsed extra-drop rule. {@code tag} is the parsed SNBT CompoundTag,
     *  applied via DataComponents.CUSTOM_DATA. {@code onlyEntity}/{@code onlyTag}
     *  null means the rule is not entity-restricted. */
    public record DropEntry(
            Item item,
            CompoundTag tag,
            EntityType<?> onlyEntity,
            TagKey<EntityType<?>> onlyTag,
            float chance,
            int min,
            int max
    ) {
        /**
         * A single-entity restriction is checked before a tag, and parse sets at most one of them.
         * A rule with neither applies to any type passed in.
         */
        public boolean appliesTo(EntityType<?> type) {
            if (onlyEntity != null) return onlyEntity == type;
            if (onlyTag != null) return type.is(onlyTag);
            return true;
        }
    }

    /**
     * rebuild replaces these whole rather than editing them, so a reader sees either the old
     * immutable snapshot or the new one. They start empty, so nothing is targeted before the first
     * rebuild.
     */
    private static volatile List<DropEntry> entries = List.of();
    private static volatile Set<EntityType<?>> entitySet = Set.of();
    private static volatile List<TagKey<EntityType<?>>> entityTags = List.of();

    /**
     * Re-parses both lists from the current config values. Invalid rules and filter items are
     * logged and skipped rather than failing the load.
     */
    public static void rebuild() {
        List<DropEntry> parsed = new ArrayList<>();
        for (String line : EXTRA_DROPS.get()) {
            DropEntry entry = parse(line);
            if (entry != null) {
                parsed.add(entry);
            }
        }
        entries = List.copyOf(parsed);

        Set<EntityType<?>> set = new HashSet<>();
        List<TagKey<EntityType<?>>> tags = new ArrayList<>();
        for (String raw : ENTITY_FILTER.get()) {
            String s = raw.trim();
            // A tag is kept without checking its contents. Membership is resolved later through
            // type.is when a mob dies.
            if (s.startsWith("#")) {
                ResourceLocation rl = ResourceLocation.tryParse(s.substring(1));
                if (rl != null) {
                    tags.add(TagKey.create(Registries.ENTITY_TYPE, rl));
                } else {
                    LOGGER.warn("[{}] bad entity tag '{}'", ZombieCustomDrops.MODID, s);
                }
                continue;
            }
            ResourceLocation rl = ResourceLocation.tryParse(s);
            EntityType<?> type = rl == null ? null
                    : BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);
            // Unknown ids and types outside the zombie family are logged and left out of the set.
            if (type == null) {
                LOGGER.warn("[{}] unknown entity '{}'", ZombieCustomDrops.MODID, s);
            } else if (!ZOMBIE_FAMILY.contains(type)) {
                LOGGER.warn("[{}] '{}' is outside the zombie family - ignored", ZombieCustomDrops.MODID, s);
            } else {
                set.add(type);
            }
        }
        entitySet = Set.copyOf(set);
        entityTags = List.copyOf(tags);
        LOGGER.info("[{}] {} drop rules, {} entity types, {} tags loaded",
                ZombieCustomDrops.MODID, entries.size(), entitySet.size(), entityTags.size());
    }

    /** Parses one rule line, or null (logged) when the line is invalid. */
    private static DropEntry parse(String line) {
        String trimmed = line.trim();
        // Everything before the first ';' is the entity/item/NBT chunk;
        // the rest are the numeric fields.
        int firstSep = trimmed.indexOf(';');
        // A line with no ';' has no chance field and is rejected.
        if (firstSep < 0) {
            LOGGER.warn("[{}] bad drop entry '{}' (expected item;chance;min;max)", ZombieCustomDrops.MODID, line);
            return null;
        }
        String head = trimmed.substring(0, firstSep).trim();
        String tail = trimmed.substring(firstSep + 1);
        // Accepts 1 to 3 numeric fields. split drops trailing empty strings, so item;0.5; counts
        // as one field and item;; counts as none.
        String[] parts = tail.split(";");
        if (parts.length < 1 || parts.length > 3) {
            LOGGER.warn("[{}] bad drop entry '{}' (expected item;chance;min;max)", ZombieCustomDrops.MODID, line);
            return null;
        }

        EntityType<?> onlyEntity = null;
        TagKey<EntityType<?>> onlyTag = null;
        int eq = head.indexOf('=');
        // The text before the first '=' names the mob or #tag the rule is limited to, and the rest
        // is the item with optional SNBT.
        if (eq >= 0) {
            String ent = head.substring(0, eq).trim();
            head = head.substring(eq + 1).trim();
            if (ent.startsWith("#")) {
                ResourceLocation tagRl = ResourceLocation.tryParse(ent.substring(1));
                if (tagRl == null) {
                    LOGGER.warn("[{}] bad entity tag in '{}'", ZombieCustomDrops.MODID, line);
                    return null;
                }
                onlyTag = TagKey.create(Registries.ENTITY_TYPE, tagRl);
            } else {
                ResourceLocation entRl = ResourceLocation.tryParse(ent);
                onlyEntity = entRl == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(entRl).orElse(null);
                if (onlyEntity == null) {
                    LOGGER.warn("[{}] unknown entity in '{}'", ZombieCustomDrops.MODID, line);
                    return null;
                }
                // A single-entity restriction must also be in the zombie family. A #tag
                // restriction is not checked here.
                if (!ZOMBIE_FAMILY.contains(onlyEntity)) {
                    LOGGER.warn("[{}] '{}' in '{}' is outside the zombie family - ignored",
                            ZombieCustomDrops.MODID, ent, line);
                    return null;
                }
            }
        }

        CompoundTag tag = null;
        // The first '{' separates the item id from the SNBT. For example,
        // minecraft:potion{Potion:"minecraft:healing"} gives the id minecraft:potion and the SNBT
        // {Potion:"minecraft:healing"}.
        int brace = head.indexOf('{');
        if (brace >= 0) {
            String snbt = head.substring(brace).trim();
            head = head.substring(0, brace).trim();
            if (!snbt.endsWith("}")) {
                LOGGER.warn("[{}] unclosed NBT in '{}'", ZombieCustomDrops.MODID, line);
                return null;
            }
            try {
                // Any exception from TagParser rejects the whole line.
                tag = TagParser.parseTag(snbt);
            } catch (Exception ex) {
                LOGGER.warn("[{}] bad NBT in '{}' ({})", ZombieCustomDrops.MODID, line, ex.getMessage());
                return null;
            }
        }
        ResourceLocation rl = ResourceLocation.tryParse(head);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        if (item == null) {
            LOGGER.warn("[{}] unknown item '{}'", ZombieCustomDrops.MODID, head);
            return null;
        }

        float chance;
        int min = 1;
        int max = 1;
        try {
            // The field layouts are: x;0.5 gives 1..1, x;0.5;3 gives min 1 and max 3, and
            // x;0.5;2;4 gives 2..4.
            chance = Float.parseFloat(parts[0].trim());
            if (parts.length >= 3) {
                min = Integer.parseInt(parts[1].trim());
                max = Integer.parseInt(parts[2].trim());
            } else if (parts.length == 2) {
                max = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException ex) {
            LOGGER.warn("[{}] bad numbers in '{}'", ZombieCustomDrops.MODID, line);
            return null;
        }
        // Values are clamped rather than rejected. A chance of 1.5 becomes 1.0, a min of 0 becomes
        // 1, and x;0.5;5;2 ends as 5..5 because max is raised to min.
        chance = Math.max(0.0F, Math.min(1.0F, chance));
        if (min < 1) min = 1;
        if (max < min) max = min;
        return new DropEntry(item, tag, onlyEntity, onlyTag, chance, min, max);
    }

    public static List<DropEntry> entries() {
        return entries;
    }

    /**
     * The zombie-family check comes first, so a broad tag in the filter cannot add other mobs.
     * After it come the exact-type set and then each tag in order.
     */
    public static boolean isTarget(EntityType<?> type) {
        if (!ZOMBIE_FAMILY.contains(type)) return false;
        if (entitySet.contains(type)) return true;
        for (TagKey<EntityType<?>> tag : entityTags) {
            if (type.is(tag)) return true;
        }
        return false;
    }

    /**
     * These accessors read the spec each time, unlike the rule list and filter, which change only
     * on rebuild.
     */
    public static boolean debug() {
        return DEBUG_LOG.get();
    }

    public static double lootingBonus() {
        return LOOTING_BONUS.get();
    }

    public static int maxDropsPerKill() {
        return MAX_DROPS_PER_KILL.get();
    }

    private ZcdConfig() {
    }
}
