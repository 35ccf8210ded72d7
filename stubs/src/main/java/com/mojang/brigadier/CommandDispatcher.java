// Stand-in for brigadier's CommandDispatcher: registers literal trees, parses a line against them, runs the command found.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) { return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source)); }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        CommandSyntaxException error = null;
        ParseResults<S> best = null;
        // Unlike brigadier, which keeps every child's error and sorts all results, this keeps only
        // the last error and takes the first result unless a later one parses completely.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(original.getCursor());
            CommandContextBuilder<S> ctx = context.copy();
            try {
                child.parse(reader, ctx);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            ctx.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead()) { reader.skip(); result = parseNodes(child, reader, ctx); }
            else result = new ParseResults<>(ctx, reader, null);
            if (best == null || complete(result) && !complete(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(context, original, error);
    }

    private static boolean complete(ParseResults<?> result) { return result.getReader().getCursor() >= result.getReader().getString().length() && result.getError() == null; }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().getCursor() < parse.getReader().getString().length()) throw parse.getError() != null ? parse.getError() : new CommandSyntaxException("Unknown command");
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        // Runs once on this context; brigadier's execute also follows redirects and forks, which
        // this stub lacks.
        return command.run(parse.getContext().build(parse.getReader().getString()));
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
}
