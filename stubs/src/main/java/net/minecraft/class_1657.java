// Stand-in for Minecraft 1.21.1's PlayerEntity (intermediary class_1657), with the parts of Entity and
// LivingEntity the mod uses: profile, health and max-health attribute, sneaking, item in hand, world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_1657 {
    private final GameProfile profile;
    protected final class_1324 maxHealth = new class_1324(20);
    private float health = 20;
    private boolean sneaking;
    private class_1799 mainHandStack;
    public class_3218 world;

    public class_1657(class_3218 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** getUuid */
    public UUID method_5667() {
        return profile.getId();
    }

    /** getAttributeInstance */
    public class_1324 method_5996(String attribute) {
        return class_5134.field_23716.equals(attribute) ? maxHealth : null;
    }

    /** getMaxHealth */
    public float method_6063() {
        return (float) maxHealth.method_6201();
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth, kept between 0 and the maximum */
    public void method_6033(float health) {
        this.health = Math.max(0, Math.min(health, method_6063()));
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** setSneaking */
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return mainHandStack;
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        mainHandStack = stack;
    }
}
