// Stand-in for brigadier's CommandContextBuilder: what parsing found so far.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public CommandContextBuilder<S> withArgument(String name, Object value) { arguments.put(name, value); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> command) { this.command = command; return this; }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> out = new CommandContextBuilder<>(source);
        out.arguments.putAll(arguments);
        out.command = command;
        return out;
    }

    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, Map.copyOf(arguments)); }
}
