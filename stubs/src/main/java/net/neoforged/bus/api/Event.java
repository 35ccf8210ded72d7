// Stand-in for NeoForge's event base class (not the real bus library).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
