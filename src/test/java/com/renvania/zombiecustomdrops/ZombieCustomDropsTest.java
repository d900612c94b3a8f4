/*
 * Drives the mod through the GameHost stub. start builds one host in a temporary game folder,
 * which constructs the mod, loads its config and runs common setup, then hooks a log appender onto
 * the mod's logger. Every test shares that host and config file. load rewrites the whole file with
 * the given rules and settings, clears the captured log and reloads, so a test does not depend on
 * what an earlier one wrote. kill and entries turn drops and parsed rules into short strings that
 * the assertions compare, and only the defaults text and the default rule count are read before
 * any test rewrites the file.
 */
package com.renvania.zombiecustomdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvania.zombiecustomdrops.config.ZcdConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.server.GameHost;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZombieCustomDropsTest {

    @TempDir
    static Path game;
    static GameHost host;
    static Path file;
    /**
     * The config text as the mod wrote it when no file existed, read before any test calls load.
     */
    static String defaults;
    /**
     * The number of rules parsed from that default file; the first test expects 10.
     */
    static int defaultRules;
    /**
     * Every event from the mod's logger, as its level, a space and the formatted message; load
     * clears it before each reload.
     */
    static final List<String> LOG = new ArrayList<>();

    @BeforeAll
    static void start() throws IOException {
        host = new GameHost(game);
        file = game.resolve("config/zombie_custom_drops-common.toml");
        defaults = Files.readString(file);
        defaultRules = ZcdConfig.entries().size();
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        // Started first, since log4j-core does not pass events to an appender that is not started;
        // the cast below to the core Logger gives access to addAppender, and only the logger named
        // MODID feeds LOG.
        appender.start();
        ((Logger) LogManager.getLogger(ZombieCustomDrops.MODID)).addAppender(appender);
    }

    /** Writes the rules and settings (key, value pairs) to the file and reloads it; by default the #zombies tag, no cap, no bonus. */
    static void load(List<String> rules, String... settings) throws IOException {
        // Defaults: a cap of 0 keeps every winner, a bonus of 0.0 makes Looting change nothing,
        // the filter is the #minecraft:zombies tag, a player kill is not required and the debug
        // log is off.
        Map<String, String> values = new LinkedHashMap<>(Map.of("drops.maxExtraDropsPerKill", "0",
                "drops.lootingChanceBonus", "0.0", "filter.entities", "['#minecraft:zombies']",
                "filter.requirePlayerKill", "false", "filter.debugLog", "false"));
        // settings must come in key, value pairs, because an odd count throws
        // ArrayIndexOutOfBoundsException on the last key; a key already present keeps its place
        // and takes the new value.
        for (int i = 0; i < settings.length; i += 2) values.put(settings[i], settings[i + 1]);
        // Each rule becomes a single-quoted TOML literal, so a rule cannot hold a single quote.
        // For example, [bone;1, coal;0] gives drops.extraDrops = ['bone;1', 'coal;0'], while an
        // empty list gives [''], which is one empty rule rather than none.
        StringBuilder toml = new StringBuilder("drops.extraDrops = ['" + String.join("', '", rules) + "']\n");
        values.forEach((key, value) -> toml.append(key).append(" = ").append(value).append('\n'));
        Files.writeString(file, toml);
        // Cleared before the reload so that log assertions see only the messages of this reload
        // and later ones.
        LOG.clear();
        host.config.reload();
    }

    /**
     * mob must be an id the stub registry knows, because GameHost.kill returns null otherwise and
     * stream() then throws. killer is player, pet or mob, and any other word means no killer;
     * every non-null killer holds a sword with the given Looting level.
     */
    static List<String> kill(String mob, String killer, int looting) {
        return host.kill(mob, killer, looting).stream()
                .map(drop -> drop.getItem().getItem() + " x" + drop.getItem().getCount()).toList();
    }

    /**
     * One line per parsed rule: item, only-entity, only-tag id, SNBT tag, chance and min..max,
     * with null where a part is absent.
     */
    static List<String> entries() {
        return ZcdConfig.entries().stream().map(e -> e.item() + " " + e.onlyEntity() + " "
                + (e.onlyTag() == null ? null : e.onlyTag().location()) + " " + e.tag() + " "
                + e.chance() + " " + e.min() + ".." + e.max()).toList();
    }

    @Test
    void modStartRegistersConfigListenersAndDropHandler() throws IOException {
        // These checks show that the registered config is the mod's spec, that the freshly written
        // file held 10 rules, and that the drop handler is on the bus, since a kill yields the
        // rule's drop.
        assertSame(ZcdConfig.SPEC, host.config.getSpec());
        assertEquals(10, defaultRules);
        load(List.of("minecraft:bone;1"));
        assertEquals(List.of("minecraft:bone x1"), kill("minecraft:zombie", "player", 0));
    }

    @Test
    void missingConfigFileIsWrittenWithDefaultsAndComments() {
        for (String line : List.of("# Zombie Custom Drops configuration\n", "[drops]\n", "[filter]\n",
                "\"minecraft:drowned=minecraft:copper_ingot;0.30;1;3\",\n", "maxExtraDropsPerKill = 1\n",
                "# Chance bonus per Looting enchant level on the kill (0.01 = +1% per level).\n",
                "lootingChanceBonus = 0.01\n", "\"minecraft:zombified_piglin\",\n", "requirePlayerKill = false\n",
                "debugLog = false")) {
            // Each expected line carries its newline, so the text must end there; the last one has
            // none, so debugLog = false may end the file.
            assertTrue(defaults.contains(line), line);
        }
    }

    @Test
    void ruleLinesAreParsedAndClamped() throws IOException {
        // The drowned rule applies to drowned only, at chance 1. The tag rule keeps #zombies, and
        // its lone count 3 gives 1..3. The potion's SNBT is split off the item, its chance 2
        // clamps to 1.0 and its counts 0;0 rise to 1..1. The carrot's chance -1 clamps to 0.0, and
        // its max 2, being below min 4, gives 4..4.
        load(List.of("minecraft:drowned=minecraft:bone;1", "#minecraft:zombies=minecraft:coal;0.5;3",
                "minecraft:potion{a:1,b:\"x\"};2;0;0", "minecraft:carrot;-1;4;2"));
        assertEquals(List.of("minecraft:bone minecraft:drowned null null 1.0 1..1",
                "minecraft:coal null minecraft:zombies null 0.5 1..3",
                "minecraft:potion null null {a:1,b:\"x\"} 1.0 1..1",
                "minecraft:carrot null null null 0.0 4..4"), entries());
        // The counts follow the filter's single tag, not the rules: a rule names drowned, yet 0
        // entity types are reported.
        assertTrue(LOG.contains("INFO [zombie_custom_drops] 4 drop rules, 0 entity types, 1 tags loaded"), LOG::toString);
    }

    @Test
    void badRuleLinesAreLoggedAndSkipped() throws IOException {
        // Eight bad lines give eight warnings: no chance, too many fields, an item missing from
        // the registry, pig (missing from the stub entity registry), skeleton (outside the zombie
        // family), unclosed SNBT, malformed SNBT and a non-numeric chance. Only coal survives.
        load(List.of("minecraft:bone", "minecraft:bone;1;1;1;1", "minecraft:nothing;1", "minecraft:pig=minecraft:bone;1",
                "minecraft:skeleton=minecraft:bone;1", "minecraft:bone{a:1;1", "minecraft:bone{a:1 b:2};1",
                "minecraft:bone;x", "minecraft:coal;1"));
        assertEquals(List.of("minecraft:coal null null null 1.0 1..1"), entries());
        assertEquals(8, LOG.stream().filter(line -> line.startsWith("WARN")).count(), LOG::toString);
    }

    @Test
    void entityFilterTargetsOnlyListedFamilyMembers() throws IOException {
        // Husk is the only listed id that is both known and a zombie, so it alone rolls; zombie is
        // in the #zombies tag but is not listed, so it gets nothing.
        load(List.of("minecraft:bone;1"), "filter.entities", "['minecraft:husk', 'minecraft:skeleton', 'minecraft:pig']");
        assertEquals(List.of("minecraft:bone x1"), kill("minecraft:husk", "player", 0));
        assertEquals(List.of(), kill("minecraft:zombie", "player", 0));
        assertEquals(List.of(), kill("minecraft:skeleton", "player", 0));
        assertTrue(LOG.contains("WARN [zombie_custom_drops] 'minecraft:skeleton' is outside the zombie family - ignored"));
        assertTrue(LOG.contains("WARN [zombie_custom_drops] unknown entity 'minecraft:pig'"));
        // Back on the default tag filter, which covers zombified_piglin.
        load(List.of("minecraft:bone;1"));
        assertEquals(List.of("minecraft:bone x1"), kill("minecraft:zombified_piglin", "player", 0));
        // An empty filter lets no mob roll, not every mob.
        load(List.of("minecraft:bone;1"), "filter.entities", "[]");
        assertEquals(List.of(), kill("minecraft:zombie", "player", 0));
    }

    @Test
    void killDropsWinnersWithCustomDataAboveTheMobOnServerOnly() throws IOException {
        // The bone's chance of 0 never wins, so only the potion drops: two of it, carrying its
        // SNBT as custom data, 0.3 above the mob that the host places at 8.5, 64, -3.5.
        load(List.of("minecraft:potion{Potion:\"minecraft:healing\"};1;2;2", "minecraft:bone;0"));
        assertEquals(List.of("minecraft:potion x2 {Potion:\"minecraft:healing\"} at 8.5 64.3 -3.5"),
                host.kill("minecraft:zombie", "player", 0).stream().map(GameHost::describe).toList());
        // Level(true) is a client level, and the handler adds nothing there.
        LivingEntity clientZombie = new LivingEntity(EntityType.ZOMBIE, new Level(true));
        assertEquals(List.of(), host.kill(clientZombie, host.killer("player"), 0));
    }

    @Test
    void rulesApplyToTheirMobOrTagAndCountsStayInRange() throws IOException {
        // Zombie is only in the tag, so it gets coal. Drowned matches both its own rule and the
        // tag, and its drops come in rule order. The skeletons tag rule never fires for a zombie.
        load(List.of("minecraft:drowned=minecraft:bone;1", "#minecraft:zombies=minecraft:coal;1",
                "#minecraft:skeletons=minecraft:carrot;1"));
        assertEquals(List.of("minecraft:coal x1"), kill("minecraft:zombie", "none", 0));
        assertEquals(List.of("minecraft:bone x1", "minecraft:coal x1"), kill("minecraft:drowned", "none", 0));
        load(List.of("minecraft:bone;1;2;4"));
        // This runs 100 kills with counts 2..4. If each count is equally likely, one count is
        // missed with chance (2/3)^100, about 2.5e-18, so the set should hold all three; get(0)
        // relies on exactly one rule winning each kill.
        Set<String> counts = IntStream.range(0, 100).mapToObj(i -> kill("minecraft:zombie", "none", 0).get(0))
                .collect(Collectors.toSet());
        assertEquals(Set.of("minecraft:bone x2", "minecraft:bone x3", "minecraft:bone x4"), counts);
    }

    @Test
    void capKeepsThatManyWinnersAndZeroKeepsAll() throws IOException {
        List<String> rules = List.of("minecraft:bone;1", "minecraft:coal;1", "minecraft:carrot;1");
        load(rules);
        assertEquals(3, kill("minecraft:zombie", "none", 0).size());
        // All three rules always win, so with a cap of 2 exactly two drop. Which two is not
        // checked; containsAll only confirms that they come from the three.
        load(rules, "drops.maxExtraDropsPerKill", "2");
        List<String> drops = kill("minecraft:zombie", "none", 0);
        assertEquals(2, drops.size());
        assertTrue(List.of("minecraft:bone x1", "minecraft:coal x1", "minecraft:carrot x1").containsAll(drops));
    }

    @Test
    void lootingLevelRaisesEveryChance() throws IOException {
        // The chance is 0 plus 0.5 per Looting level: level 0 gives 0, so nothing drops, and level
        // 2 gives 1.0, so the bone always drops, even to a skeleton killer, because the host arms
        // every killer.
        load(List.of("minecraft:bone;0"), "drops.lootingChanceBonus", "0.5");
        assertEquals(List.of(), kill("minecraft:zombie", "player", 0));
        assertEquals(List.of("minecraft:bone x1"), kill("minecraft:zombie", "mob", 2));
    }

    @Test
    void requirePlayerKillRollsOnlyForPlayersAndTheirPets() throws IOException {
        // A player and a wolf tamed by a player count as player kills; a skeleton and no killer do
        // not.
        load(List.of("minecraft:bone;1"), "filter.requirePlayerKill", "true");
        assertEquals(1, kill("minecraft:zombie", "player", 0).size());
        assertEquals(1, kill("minecraft:zombie", "pet", 0).size());
        assertEquals(0, kill("minecraft:zombie", "mob", 0).size());
        assertEquals(0, kill("minecraft:zombie", "none", 0).size());
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, host.level);
        // An untamed wolf has no owner, so it is not a player kill either.
        assertEquals(List.of(), host.kill(zombie, new TamableAnimal(EntityType.WOLF, host.level), 0));
    }

    @Test
    void debugLogLogsEachDrop() throws IOException {
        load(List.of("minecraft:bone;1"));
        kill("minecraft:zombie", "player", 0);
        // With debugLog false, no 'dropped' line is logged.
        assertEquals(List.of(), LOG.stream().filter(line -> line.contains("dropped")).toList());
        load(List.of("minecraft:bone;1"), "filter.debugLog", "true");
        kill("minecraft:zombie", "player", 0);
        // The line names the mob, the item and count, and how many rules won.
        assertTrue(LOG.contains("INFO [zombie_custom_drops] minecraft:zombie dropped minecraft:bone x1 (winners 1)"), LOG::toString);
    }

    @Test
    void inlineListsAreExpandedOnLoadKeepingSnbtWhole() throws IOException {
        String settings = """
                drops.maxExtraDropsPerKill = 0
                drops.lootingChanceBonus = 0.0
                filter.entities = ["#minecraft:zombies"]
                filter.requirePlayerKill = false
                filter.debugLog = false
                """;
        // One inline array holds a basic string whose TOML value is minecraft:potion{b:"c,
        // \"d"};1, with a comma inside the quoted SNBT value, then a literal string and a trailing
        // comma; LOG is not cleared here since load is bypassed.
        Files.writeString(file, "drops.extraDrops = [\"minecraft:potion{b:\\\"c, \\\\\\\"d\\\"};1\", 'minecraft:bone;0', ]\n" + settings);
        host.config.reload();
        // After the reload, the file holds the array one element per line with a four-space
        // indent. Each string is kept exactly as written, the comma inside the SNBT does not split
        // it, and the settings lines are unchanged.
        assertEquals("""
                drops.extraDrops = [
                    "minecraft:potion{b:\\"c, \\\\\\"d\\"};1",
                    'minecraft:bone;0',
                ]
                """ + settings, Files.readString(file));
        // The expanded file still parses: the potion wins, and the bone, at chance 0, does not.
        assertEquals(List.of("minecraft:potion x1"), kill("minecraft:zombie", "none", 0));
        // With the time set to 0, a second reload must leave it at 0, so a file that is already
        // expanded is not written again.
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        host.config.reload();
        assertEquals(0, Files.getLastModifiedTime(file).toMillis());
    }

    @Test
    void reloadAppliesTheEditedFile() throws IOException {
        load(List.of("minecraft:bone;1"));
        assertEquals(List.of("minecraft:bone x1"), kill("minecraft:zombie", "none", 0));
        // The second load replaces the bone rule entirely, and nothing from the first file
        // remains.
        load(List.of("minecraft:coal;1"));
        assertEquals(List.of("minecraft:coal x1"), kill("minecraft:zombie", "none", 0));
    }
}
