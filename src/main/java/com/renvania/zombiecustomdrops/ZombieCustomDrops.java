/*
 * Mod entry point. It registers the common config spec and re-parses the rules through
 * ZcdConfig.rebuild on every load or reload of this mod's config. It also registers DropHandler's
 * static listeners on the game event bus. After each config load, and once during common setup, it
 * rewrites the config file on disk. Any single-line TOML array with two or more elements is
 * expanded to one element per line.
 */
package com.renvania.zombiecustomdrops;

import com.renvania.zombiecustomdrops.config.ZcdConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;

@Mod(ZombieCustomDrops.MODID)
public class ZombieCustomDrops {

    public static final String MODID = "zombie_custom_drops";

    public ZombieCustomDrops(ModContainer container, IEventBus modBus) {
        container.registerConfig(ModConfig.Type.COMMON, ZcdConfig.SPEC);
        modBus.addListener(ModConfigEvent.Loading.class, this::onConfigLoad);
        // Load and reload share one handler, so edits to the file are re-parsed without a restart.
        modBus.addListener(ModConfigEvent.Reloading.class, this::onConfigLoad);
        modBus.addListener(this::onCommonSetup);
        NeoForge.EVENT_BUS.register(DropHandler.class);
    }

    private void onConfigLoad(ModConfigEvent event) {
        // Reacts only to events for this mod's own spec. Parsing happens before the file is
        // rewritten.
        if (event.getConfig().getSpec() == ZcdConfig.SPEC) {
            ZcdConfig.rebuild();
            prettyPrintLists();
        }
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Expand inline list values in the config file into one entry per line.
        event.enqueueWork(ZombieCustomDrops::prettyPrintLists);
    }

    private static void prettyPrintLists() {
        // The name follows NeoForge's <modid>-common.toml convention for a COMMON config in the
        // config directory.
        Path file = FMLPaths.CONFIGDIR.get().resolve(MODID + "-common.toml");
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            // If the file is absent or unreadable, nothing happens and nothing is logged.
            return;
        }
        List<String> out = new ArrayList<>();
        boolean changed = false;
        for (String line : lines) {
            String expanded = expandInlineArray(line);
            if (expanded == null) {
                out.add(line);
            } else {
                // The -1 limit keeps empty pieces. The expanded text never ends in a newline, so
                // no blank line is added.
                out.addAll(List.of(expanded.split("\n", -1)));
                changed = true;
            }
        }
        // The file is written only when at least one line was expanded, so an already-expanded
        // file is left as it is.
        if (!changed) return;
        try {
            Files.write(file, out);
        } catch (IOException e) {
            LogManager.getLogger(MODID)
                    .warn("[{}] could not pretty-print config: {}", MODID, e.getMessage());
        }
    }

    /** "key = [a, b, c]" with at least two elements → multi-line form, otherwise null. */
    private static String expandInlineArray(String line) {
        // The first '=' splits the key from the value. Lines without '=', such as section headers,
        // stay unchanged.
        int eq = line.indexOf('=');
        if (eq < 0) return null;
        String value = line.substring(eq + 1).trim();
        if (!value.startsWith("[") || !value.endsWith("]")) return null;
        String inner = value.substring(1, value.length() - 1).trim();
        if (inner.isEmpty()) return null;
        List<String> elements = splitTopLevel(inner);
        // Empty arrays and one-element arrays stay inline.
        if (elements.size() < 2) return null;
        // The indent is the line's leading whitespace. The closing bracket reuses it and each
        // element gets four more spaces.
        String indent = line.substring(0, line.length() - line.stripLeading().length());
        // For example, the line entities = ["a", "b"] becomes entities = [, then     "a",, then
        // "b",, then ] on four lines, each element with a trailing comma.
        String key = line.substring(0, eq + 1);
        StringBuilder sb = new StringBuilder(key).append(" [");
        for (String el : elements) {
            sb.append('\n').append(indent).append("    ").append(el.trim()).append(',');
        }
        sb.append('\n').append(indent).append(']');
        return sb.toString();
    }

    /** Splits on top-level commas, respecting quotes and {} so SNBT survives. */
    private static List<String> splitTopLevel(String inner) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Quotes toggle the string state, and braces are counted only outside strings. So the
        // input "a{x:1,y:2};0.1", "b" splits into two parts, not three.
        boolean inString = false;
        int braces = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            // Inside a string, a backslash and the character after it are copied as they are, so
            // an escaped quote does not end the string.
            if (c == '\\' && inString) {
                cur.append(c).append(inner.charAt(++i));
                continue;
            }
            if (c == '"') inString = !inString;
            else if (!inString && c == '{') braces++;
            else if (!inString && c == '}') braces--;
            if (c == ',' && !inString && braces == 0) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        // The text after the last comma is kept only if non-empty, so a trailing comma adds no
        // empty element.
        if (!cur.isEmpty()) parts.add(cur.toString());
        return parts;
    }
}
