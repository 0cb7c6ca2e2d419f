package fr.torrovio.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.torrovio.api.PlayerDataStore;
import fr.torrovio.api.TypeRegistry;
import fr.torrovio.schema.SchemaManager;
import fr.torrovio.schema.VariableDefinition;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2191;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * /playerdata get|set — argument parsing, feedback, and error
 * reporting.
 *
 * The suggestion set of `<variable>` is taken from
 * {@link SchemaManager#getSchema()} each time suggestions are requested.
 */
public final class PlayerDataCommand {

  private static final String KEY_UNKNOWN_VARIABLE = "commands.custom-player-data.unknown_variable";
  private static final String KEY_REQUIRES_PLAYER = "commands.custom-player-data.requires_player";
  private static final String KEY_GET_SUCCESS = "commands.custom-player-data.get.success";
  private static final String KEY_SET_NOT_PRIMITIVE = "commands.custom-player-data.set.not_primitive";
  private static final String KEY_SET_ARRAY = "commands.custom-player-data.set.array";
  private static final String KEY_SET_INVALID_VALUE = "commands.custom-player-data.set.invalid_value";
  private static final String KEY_SET_SUCCESS = "commands.custom-player-data.set.success";
  private static final String KEY_SET_FAILED = "commands.custom-player-data.set.failed";

  private PlayerDataCommand() {
  }

  private static final SuggestionProvider<class_2168> VARIABLE_SUGGESTIONS = (ctx, builder) -> class_2172.method_9265(SchemaManager.getSchema().keySet(),
      builder);

  /**
   * Registration — builds the literal tree:
   * {@code /playerdata get <variable> [player] / set <variable> <player> <value>}
   *
   * <p>
   * {@code get} has two entry shapes:
   * <ol>
   * <li>{@code get <variable>} — reads the executor's own data (no player arg).
   * Only available when the command runs as a player; console callers get a
   * translated error.</li>
   * <li>{@code get <variable> <player>} — reads anyone's data.</li>
   * </ol>
   * Both shapes, like {@code set}, require permission level 2.
   * The fork is expressed by attaching {@code executes()} at the variable node
   * and attaching a {@code then()} for {@code <player>}.
   */
  public static void register(
      CommandDispatcher<class_2168> dispatcher,
      class_7157 _registryAccess,
      class_2170.class_5364 _environment) {
    dispatcher.register(class_2170.method_9247("playerdata")
        .requires(source -> source.method_9259(2))

        // /playerdata get <variable> [player]
        // variable has executes() → "get <self_var>" reads executor's own data.
        // variable has then(player with executes()) → "get <var> <target>" reads target's
        // data (permission check inherited from root requires).
        .then(class_2170.method_9247("get")
            .then(class_2170.method_9244("variable", StringArgumentType.word())
                .suggests(VARIABLE_SUGGESTIONS)
                .executes(PlayerDataCommand::executeGetSelf)
                .then(class_2170.method_9244("player", class_2191.method_9329())
                    .executes(PlayerDataCommand::executeGet))))

        // /playerdata set <variable> <player> <value>
        .then(class_2170.method_9247("set")
            .then(class_2170.method_9244("variable", StringArgumentType.word())
                .suggests(VARIABLE_SUGGESTIONS)
                .then(class_2170.method_9244("player", class_2191.method_9329())
                    .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                        .executes(PlayerDataCommand::executeSet))))));
  }

  /**
   * {@code /playerdata get <variable>} (self) — executor's own data, looked up
   * via {@link class_2168#method_44023()}. Fails gracefully with a
   * translated error if called from console with no player context.
   */
  private static int executeGetSelf(CommandContext<class_2168> ctx) {
    class_2168 source = ctx.getSource();
    class_3222 selfPlayer = source.method_44023();
    if (selfPlayer == null) {
      source.method_9213(class_2561.method_43471(KEY_REQUIRES_PLAYER));
      return 0;
    }

    String variable = StringArgumentType.getString(ctx, "variable");
    VariableDefinition def = SchemaManager.getDefinition(variable);
    if (def == null) {
      source.method_9213(class_2561.method_43469(KEY_UNKNOWN_VARIABLE, variable));
      return 0;
    }

    sendValue(source, selfPlayer.method_5477().getString(), variable,
        PlayerDataStore.getData(selfPlayer.method_5667(), variable));
    return 1;
  }

  // -------------------------------------------------------------------------
  // /playerdata get <variable> <player>
  // -------------------------------------------------------------------------
  private static int executeGet(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    class_2168 source = ctx.getSource();
    String variable = StringArgumentType.getString(ctx, "variable");

    VariableDefinition def = SchemaManager.getDefinition(variable);
    if (def == null) {
      source.method_9213(class_2561.method_43469(KEY_UNKNOWN_VARIABLE, variable));
      return 0;
    }

    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "player");
    int count = 0;
    for (GameProfile profile : profiles) {
      Object value = PlayerDataStore.getData(profile.getId(), variable);
      sendValue(source, displayName(profile), variable, value);
      count++;
    }
    return count;
  }

  // -------------------------------------------------------------------------
  // /playerdata set <variable> <player> <value>
  // -------------------------------------------------------------------------
  private static int executeSet(CommandContext<class_2168> ctx) throws CommandSyntaxException {
    class_2168 source = ctx.getSource();
    String variable = StringArgumentType.getString(ctx, "variable");
    String valueStr = StringArgumentType.getString(ctx, "value");

    VariableDefinition def = SchemaManager.getDefinition(variable);
    if (def == null) {
      source.method_9213(class_2561.method_43469(KEY_UNKNOWN_VARIABLE, variable));
      return 0;
    }
    if (!TypeRegistry.isPrimitive(def.getType())) {
      source.method_9213(class_2561.method_43469(
          KEY_SET_NOT_PRIMITIVE,
          variable, def.getType()));
      return 0;
    }
    if (def.isArray()) {
      source.method_9213(class_2561.method_43469(KEY_SET_ARRAY, variable));
      return 0;
    }

    Object parsedValue;
    try {
      parsedValue = parseValue(valueStr, def.getType());
    } catch (Exception e) {
      source.method_9213(class_2561.method_43469(
          KEY_SET_INVALID_VALUE,
          valueStr, def.getType(), e.getMessage()));
      return 0;
    }

    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "player");
    int count = 0;
    for (GameProfile profile : profiles) {
      UUID uuid = profile.getId();
      try {
        PlayerDataStore.setData(uuid, variable, parsedValue);
      } catch (IllegalArgumentException | IllegalStateException e) {
        source.method_9213(class_2561.method_43469(KEY_SET_FAILED, e.getMessage()));
        continue;
      }
      String name = displayName(profile);
      source.method_9226(() -> class_2561.method_43469(
          KEY_SET_SUCCESS,
          variable, formatValue(parsedValue), name)
          .method_27692(class_124.field_1060), true);
      count++;
    }
    return count;

  }

  // -------------------------------------------------------------------------
  // Helpers
  // -------------------------------------------------------------------------

  /**
   * Sends a "player: variable = value" line (shared between the self-variant
   * {@code get <variable>} and the 2-arg {@code get <variable> <player>} ).
   * Not broadcast to ops; lists are rendered as [1, 2, 3] via
   * {@link #formatValue(Object)}
   */
  private static void sendValue(class_2168 source, String playerName, String variable, Object value) {
    String displayValue = formatValue(value);
    source.method_9226(() -> class_2561.method_43469(
        KEY_GET_SUCCESS,
        playerName, variable, displayValue)
        .method_27692(class_124.field_1075), false);
  }

  private static String displayName(GameProfile profile) {
    String name = profile.getName();
    return (name == null || name.isEmpty()) ? profile.getId().toString() : name;
  }

  /** Parse a string value into the given primitive type; "null" yields null. */
  private static Object parseValue(String valueStr, String type) {
    if (valueStr.equalsIgnoreCase("null")) {
      return null;
    }
    return switch (type.toLowerCase()) {
      case "int" -> Integer.parseInt(valueStr);
      case "float" -> Float.parseFloat(valueStr);
      case "double" -> Double.parseDouble(valueStr);
      case "string" -> valueStr;
      case "boolean" -> {
        if (valueStr.equalsIgnoreCase("true")) {
          yield true;
        }
        if (valueStr.equalsIgnoreCase("false")) {
          yield false;
        }
        throw new IllegalArgumentException("Expected 'true' or 'false'");
      }
      default -> throw new IllegalArgumentException("Unsupported type: " + type);
    };
  }

  /** Objects to a readable string. */
  private static String formatValue(Object value) {
    if (value == null) {
      return "null";
    }
    if (value instanceof List<?> list) {
      StringBuilder sb = new StringBuilder("[");
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(list.get(i));
      }
      sb.append("]");
      return sb.toString();
    }
    return value.toString();
  }
}
