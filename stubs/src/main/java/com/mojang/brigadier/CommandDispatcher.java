// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing and running a typed command, and
// suggestions for the word being typed.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children.put(node.name, node);
        return node;
    }

    /** Runs the command where the input ends; otherwise throws the last argument error met, or an unknown-command error. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandNode<S> node = find(root, new StringReader(input), source, arguments, errors, n -> n.command != null);
        if (node == null) {
            throw errors.isEmpty() ? new CommandSyntaxException("Unknown or incomplete command") : errors.get(errors.size() - 1);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the input's last word, from the literals and suggestion providers below the words before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        StringReader typed = new StringReader(input.substring(0, Math.max(0, start - 1)));
        CommandNode<S> parent = find(root, typed, source, arguments, new ArrayList<>(), n -> true);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        if (parent == null) return builder.buildFuture();
        for (CommandNode<S> child : parent.children.values()) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null && child.name.startsWith(builder.getRemaining())) builder.suggest(child.name);
            if (child.suggestions != null) child.suggestions.getSuggestions(new CommandContext<>(source, arguments), builder);
        }
        return builder.buildFuture();
    }

    /** Depth first along the input: each child the source may use is tried in order, backing up when a path fails. */
    private CommandNode<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                List<CommandSyntaxException> errors, Predicate<CommandNode<S>> accept) {
        if (!reader.canRead()) return accept.test(node) ? node : null;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.children.values()) {
            if (!child.requirement.test(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (value == null) continue;
                if (child.type != null) arguments.put(child.name, value);
                CommandNode<S> found = find(child, reader, source, arguments, errors, accept);
                if (found != null) return found;
                arguments.remove(child.name);
            } catch (CommandSyntaxException e) {
                errors.add(e);
            }
        }
        return null;
    }
}
