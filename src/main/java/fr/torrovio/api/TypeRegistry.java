package fr.torrovio.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public final class TypeRegistry {

  private static final Map<String, Supplier<ICustomDataType>> REGISTRY = new HashMap<>();

  private TypeRegistry() {
  }

  /**
   * Register an ICustomDataType factory under the given type name.
   */
  public static void register(String typeName, Supplier<ICustomDataType> factory) {
    REGISTRY.put(typeName, factory);
  }

  /**
   * Create a new instance of the custom type registered under this name.
   * Throws for names that were never registered (primitive names included).
   */
  public static ICustomDataType create(String typeName) {
    Supplier<ICustomDataType> factory = REGISTRY.get(typeName);
    if (factory == null) {
      throw new IllegalArgumentException("Unknown custom data type: " + typeName);
    }
    return factory.get();
  }

  public static boolean isCustomType(String typeName) {
    return REGISTRY.containsKey(typeName);
  }

  public static boolean isPrimitive(String typeName) {
    return typeName.equalsIgnoreCase("int") ||
        typeName.equalsIgnoreCase("float") ||
        typeName.equalsIgnoreCase("double") ||
        typeName.equalsIgnoreCase("string") ||
        typeName.equalsIgnoreCase("boolean");
  }

  public static Set<String> getRegisteredTypes() {
    return REGISTRY.keySet();
  }
}
