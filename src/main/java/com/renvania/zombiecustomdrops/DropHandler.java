/*
 * Adds configured extra items to the drop list when a targeted mob dies on the server. It applies
 * an optional player-kill check, then rolls each applicable ZcdConfig entry once, raising its
 * chance by the killer's Looting level. If more entries succeed than the configured cap allows, a
 * random subset is kept. Each kept entry becomes an ItemEntity with a stack size between its min
 * and max. The entries and target sets come from ZcdConfig's parsed state, so nothing drops until
 * that state has been rebuilt.
 */
package com.renvania.zombiecustomdrops;

import com.renvania.zombiecustomdrops.config.ZcdConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rolls the configured extra drops whenever a targeted zombie-family mob dies.
 * Each entry is an independent chance; up to {@code maxExtraDropsPerKill}
 * (if non-zero) successes are chosen at random. Lives on the NeoForge
 * bus (LivingDropsEvent is not a ModBus event).
 */
public final class DropHandler {

    private static final Logger LOGGER = LogManager.getLogger(ZombieCustomDrops.MODID);

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        final LivingEntity entity = event.getEntity();
        // Returns at once on the client side, so drops are only added on the logical server.
        if (entity.level().isClientSide()) return;
        if (!ZcdConfig.isTarget(entity.getType())) return;
        // When the option is on, kills by non-players are skipped, but a kill by an ownable entity
        // whose owner is a Player still counts.
        if (ZcdConfig.REQUIRE_PLAYER_KILL.get() && !isPlayerKill(event.getSource())) return;

        final RandomSource rng = entity.getRandom();
        final int looting = lootingLevelOf(event.getSource());
        // The bonus grows linearly with the level. For example, Looting III with the default 0.01
        // adds 0.03 to every entry's chance.
        final double chanceBonus = looting * ZcdConfig.lootingBonus();
        final int cap = ZcdConfig.maxDropsPerKill();

        List<ZcdConfig.DropEntry> winners = new ArrayList<>();
        for (ZcdConfig.DropEntry entry : ZcdConfig.entries()) {
            if (!entry.appliesTo(entity.getType())) continue;
            // The sum is capped at 1.0, and nextFloat is below 1, so a saturated entry always
            // succeeds. For example, 0.35 + 0.03 gives 0.38.
            float effective = (float) Math.min(1.0, entry.chance() + chanceBonus);
            if (rng.nextFloat() < effective) {
                winners.add(entry);
            }
        }
        // Keep a random subset if there are more winners than allowed.
        int limit = cap > 0 ? Math.min(cap, winners.size()) : winners.size();
        // A cap of 0 means no limit. With a cap of 1 and three winners, two are removed, each
        // picked uniformly from those still left.
        while (winners.size() > limit) {
            winners.remove(rng.nextInt(winners.size()));
        }
        for (ZcdConfig.DropEntry entry : winners) {
            // The count is uniform over min..max inclusive. For min 1 and max 3, nextInt(3)
            // returns 0..2, giving 1..3.
            int count = entry.min();
            if (entry.max() > entry.min()) {
                count += rng.nextInt(entry.max() - entry.min() + 1);
            }
            ItemStack stack = new ItemStack(entry.item(), count);
            if (entry.tag() != null) {
                // The parsed tag is copied first, so the stack never wraps the config entry's own
                // CompoundTag instance.
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(entry.tag().copy()));
            }
            // Placed 0.3 above the dead entity's position.
            ItemEntity drop = new ItemEntity(
                    entity.level(),
                    entity.getX(), entity.getY() + 0.3, entity.getZ(),
                    stack);
            // Added to the event's drop collection rather than spawned into the level here.
            event.getDrops().add(drop);
            if (ZcdConfig.debug()) {
                LOGGER.info("[{}] {} dropped {} x{} (winners {})", ZombieCustomDrops.MODID,
                        entity.getType().toString(), entry.item(), count, winners.size());
            }
        }
    }

    /**
     * Reads Looting from the killer's main-hand item. The result is 0 when the damage has no
     * living entity behind it. getHolderOrThrow throws if the enchantment is missing from the
     * level's registry.
     */
    private static int lootingLevelOf(DamageSource source) {
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity attacker) {
            Holder.Reference<Enchantment> looting = attacker.level().registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            return EnchantmentHelper.getItemEnchantmentLevel(looting, attacker.getMainHandItem());
        }
        return 0;
    }

    /**
     * Uses the source's entity (the attacker), not the direct projectile. A tamed animal counts
     * only when its owner resolves to a Player.
     */
    private static boolean isPlayerKill(DamageSource source) {
        Entity killer = source.getEntity();
        if (killer instanceof Player) return true;
        if (killer instanceof OwnableEntity tame) {
            return tame.getOwner() instanceof Player;
        }
        return false;
    }

    private DropHandler() {
    }
}
