/*
 * Registers a /lifemodifier command, open only to sources with permission level 2, whose set, get
 * and reset branches each act on either the executor or a named player. Every branch calls one
 * execute method that reads or writes the value through LifeModifier, sends translated, colored
 * feedback and returns a number as the command result. Without a player argument, self(ctx)
 * supplies the executor, and a null from it makes the execute method stop and return 0.
 */
package fr.torrovio.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import fr.torrovio.life.LifeModifier;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * /lifemodifier — set / view / reset a player's life modifier.
 *
 * Thin routing layer over
 * {@link fr.torrovio.life.LifeModifier}.
 */
public final class LifeModifierCommand {

  /**
   * Translation keys; the set, get and reset texts take the player name and a health number as
   * their arguments.
   */
  private static final String KEY_REQUIRES_PLAYER = "commands.custom-player-data.lifemodifier.requires_player";
  private static final String KEY_SET_SUCCESS = "commands.custom-player-data.lifemodifier.set.success";
  private static final String KEY_GET_SUCCESS = "commands.custom-player-data.lifemodifier.get.success";
  private static final String KEY_RESET_SUCCESS = "commands.custom-player-data.lifemodifier.reset.success";

  private LifeModifierCommand() {
  }

  public static void register(
      CommandDispatcher<class_2168> dispatcher,
      class_7157 _registryAccess,
      class_2170.class_5364 _environment) {
    // The permission check on this root node covers every branch below it, and the integer
    // argument bounds make the parser reject an out-of-range amount before executeSet runs.
    dispatcher.register(class_2170.method_9247("lifemodifier")
        .requires(source -> source.method_9259(2))

        // /lifemodifier set <amount> (self) | <player> <amount>
        .then(class_2170.method_9247("set")
            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(LifeModifier.MIN_MAX_HEALTH, LifeModifier.MAX_MAX_HEALTH))
                .executes(ctx -> executeSet(ctx, self(ctx))))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(LifeModifier.MIN_MAX_HEALTH, LifeModifier.MAX_MAX_HEALTH))
                    .executes(ctx -> executeSet(ctx, class_2186.method_9315(ctx, "player"))))))

        // /lifemodifier get (self) | <player>
        .then(class_2170.method_9247("get")
            .executes(ctx -> executeGet(ctx, self(ctx)))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(ctx -> executeGet(ctx, class_2186.method_9315(ctx, "player")))))

        // /lifemodifier reset (self) | <player> → back to 20
        .then(class_2170.method_9247("reset")
            .executes(ctx -> executeReset(ctx, self(ctx)))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(ctx -> executeReset(ctx, class_2186.method_9315(ctx, "player"))))));
  }

  private static int executeSet(CommandContext<class_2168> ctx, class_3222 player) {
    // Null only comes from self(ctx), so returning 0 marks the command as failed without a second
    // message.
    if (player == null)
      return 0; // self(ctx) already reported the error
    int amount = IntegerArgumentType.getInteger(ctx, "amount");
    // The amount is already inside the MIN_MAX_HEALTH to MAX_MAX_HEALTH range, because the
    // argument type checked it.
    LifeModifier.set(player, amount);

    String name = player.method_5477().getString();
    // The true flag also shows the change to other operators, while get passes false and only
    // answers its caller.
    ctx.getSource().method_9226(
        () -> class_2561.method_43469(KEY_SET_SUCCESS, name, amount)
            .method_27692(class_124.field_1060),
        true);
    // The command result is the value just set, so "set 30" returns 30.
    return amount;
  }

  private static int executeGet(CommandContext<class_2168> ctx, class_3222 player) {
    if (player == null)
      return 0;
    // The number read here is both the shown value and the command result.
    int maxHealth = LifeModifier.get(player);

    String name = player.method_5477().getString();
    ctx.getSource().method_9226(
        () -> class_2561.method_43469(KEY_GET_SUCCESS, name, maxHealth)
            .method_27692(class_124.field_1075),
        false);
    return maxHealth;
  }

  private static int executeReset(CommandContext<class_2168> ctx, class_3222 player) {
    if (player == null)
      return 0;
    LifeModifier.reset(player);

    String name = player.method_5477().getString();
    ctx.getSource().method_9226(
        () -> class_2561.method_43469(KEY_RESET_SUCCESS, name, LifeModifier.DEFAULT_MAX_HEALTH)
            .method_27692(class_124.field_1060),
        true);
    // The result is the DEFAULT_MAX_HEALTH constant rather than a fresh read from the player,
    // which makes it the same value the feedback line shows.
    return LifeModifier.DEFAULT_MAX_HEALTH;
  }

  /**
   * Resolves the command executor as a player. If invoked from console (no player
   * attached), reports a translated error to the source and returns null — callers
   * must treat null as "abort, error already emitted".
   */
  private static class_3222 self(CommandContext<class_2168> ctx) {
    class_2168 source = ctx.getSource();
    class_3222 player = source.method_44023();
    if (player == null) {
      // Reports through the source's error channel, while the caller returns 0.
      source.method_9213(class_2561.method_43471(KEY_REQUIRES_PLAYER));
    }
    return player;
  }
}
