/*
 * Keeps a stack of Frames for each thread, naming the battle and instruction being played, so
 * nested playback sees the innermost instruction. push and pop bracket the playback and current
 * peeks at the top frame. messageOf reads an instruction's BattleMessage-typed fields
 * reflectively, caching the field list per class. If no field yields a message, it falls back to
 * messages stored through recordParsed.
 */
package com.elvatra.immersivebattles.server;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Carries the instruction currently being played so {@link BattleCues} can tie visible status lines
 * to the right shot. Recovers the raw BattleMessage from instructions reflectively.
 */
public final class CueContext {

    /**
     * invoking marks frames pushed while the instruction is being invoked; BattleCues ignores
     * non-message updates inside them.
     */
    public record Frame(PokemonBattle battle, InterpreterInstruction instruction, boolean invoking) {
    }

    /**
     * Each thread has its own stack, so frames never leak between threads; pop on an empty stack
     * is ignored.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static final Map<InterpreterInstruction, BattleMessage> PARSED =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Field lists are cached per class for the life of the program and shared safely across
     * threads.
     */
    private static final Map<Class<?>, List<Field>> MESSAGE_FIELDS = new ConcurrentHashMap<>();

    private CueContext() {
    }

    public static void push(PokemonBattle battle, InterpreterInstruction instruction, boolean invoking) {
        STACK.get().push(new Frame(battle, instruction, invoking));
    }

    public static void pop() {
        ArrayDeque<Frame> stack = STACK.get();
        if (!stack.isEmpty()) stack.pop();
    }

    @Nullable
    public static Frame current() {
        return STACK.get().peek();
    }

    /** Fallback for instructions whose message can't be read from a field. */
    public static void recordParsed(Object instruction, @Nullable BattleMessage message) {
        if (instruction instanceof InterpreterInstruction i && message != null) {
            PARSED.put(i, message);
        }
    }

    /** Best-effort recovery of an instruction's raw message. */
    @Nullable
    public static BattleMessage messageOf(InterpreterInstruction instruction) {
        // Returns the first readable field that holds a message with a non-blank id; fields that
        // fail to read are skipped.
        for (Field field : MESSAGE_FIELDS.computeIfAbsent(instruction.getClass(), CueContext::findMessageFields)) {
            try {
                Object value = field.get(instruction);
                if (value instanceof BattleMessage message && !message.getId().isBlank()) return message;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        // May be null when no message was recorded for this instruction.
        return PARSED.get(instruction);
    }

    /** Fields whose name contains "public" come first; those whose name contains "private" are skipped. */
    private static List<Field> findMessageFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks the superclasses up to Object, not including it, so inherited fields are found
        // too. Fields that can't be made accessible are left out.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!BattleMessage.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                } catch (RuntimeException ignored) {
                    continue;
                }
                String name = field.getName().toLowerCase();
                // addFirst puts each later "public" match in front of earlier ones, so superclass
                // fields come before subclass fields among them.
                if (name.contains("public")) fields.addFirst(field);
                else if (!name.contains("private")) fields.add(field);
            }
        }
        return fields;
    }
}
