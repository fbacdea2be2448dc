/*
 * ActionInfo is the server-side result of classifying one Showdown line, kept in protocol terms
 * such as slot and side strings. ActionClassifier never sets owner and side together: side cues
 * have no owner. NONE, a CAPTION with empty fields and tone 0, marks lines that produce no cue.
 * Since the classifier returns that same instance, callers can compare against it directly.
 */
package com.elvatra.immersivebattles.server;

import com.elvatra.immersivebattles.net.CueKind;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One parsed move/effect cue, server-side. It carries the raw Showdown terms (slots, sides) rather
 * than entity references. {@link #NONE} means no cue.
 *
 * @param id       the Showdown message id, pipes removed
 * @param kind     which shot family this belongs to
 * @param owner    the actor slot ({@code pNx}) the cue anchors to, or null
 * @param side     a whole-side anchor ({@code pN}) for a side condition, or null
 * @param targets  the slots a move landed on, or empty
 * @param tone     what the cue feels like (a {@code Tone} constant)
 * @param extra    small {@code key:value;...} fields (move name + type, status, hp fraction)
 * @param residual true for indirect or ambient effects (credited by a non-move {@code [from]}, or
 *                 field, ability, item and similar effects)
 */
public record ActionInfo(
        String id,
        CueKind kind,
        @Nullable String owner,
        @Nullable String side,
        List<String> targets,
        int tone,
        String extra,
        boolean residual
) {

    public static final ActionInfo NONE =
            new ActionInfo("", CueKind.CAPTION, null, null, List.of(), 0, "", false);
}
