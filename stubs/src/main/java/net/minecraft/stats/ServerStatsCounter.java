// Stand-in for Minecraft's per-player stats counter.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }
    public void copyFrom(ServerStatsCounter other) { values.putAll(other.values); }
    public void increment(Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }
}
