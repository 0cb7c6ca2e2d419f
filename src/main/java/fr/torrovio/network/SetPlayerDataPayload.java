package fr.torrovio.network;

import fr.torrovio.CustomPlayerData;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S payload — sent when a client requests an update of a single variable.
 *
 * The {@code data} NBT carries the value of the variable {@code variable}.
 */
public record SetPlayerDataPayload(String variable, class_2487 data) implements class_8710 {

    public static final class_8710.class_9154<SetPlayerDataPayload> ID =
            new class_8710.class_9154<>(class_2960.method_43902(CustomPlayerData.MOD_ID, "set"));
    public static final class_9139<class_9129, SetPlayerDataPayload> CODEC =
            class_9139.method_56438(SetPlayerDataPayload::write, SetPlayerDataPayload::read);

    private void write(class_9129 buf) {
        // Write order must match read: the variable string first, then the compound.
        buf.method_10814(variable);
        buf.method_10794(data);
    }

    private static SetPlayerDataPayload read(class_9129 buf) {
        String variable = buf.method_19772();
        // The compound may come back null; the set receiver drops such packets.
        return new SetPlayerDataPayload(variable, buf.method_10798());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
