// Stand-in for dev.kosmx.playerAnim.core.util.Ease (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.core.util;

import java.util.Locale;

/** Easing curves: {@link #invoke} maps the elapsed fraction 0..1 to the eased fraction. */
public enum Ease {
    LINEAR, CONSTANT,
    INSINE, OUTSINE, INOUTSINE,
    INCUBIC, OUTCUBIC, INOUTCUBIC,
    INQUAD, OUTQUAD, INOUTQUAD,
    INQUART, OUTQUART, INOUTQUART,
    INQUINT, OUTQUINT, INOUTQUINT,
    INEXPO, OUTEXPO, INOUTEXPO,
    INCIRC, OUTCIRC, INOUTCIRC,
    INBACK, OUTBACK, INOUTBACK,
    INELASTIC, OUTELASTIC, INOUTELASTIC,
    INBOUNCE, OUTBOUNCE, INOUTBOUNCE;

    /** 0 in, 1 out, 2 in-out; -1 for LINEAR and CONSTANT. */
    private final int mode;
    private final String shape;

    Ease() {
        String n = name();
        mode = n.startsWith("INOUT") ? 2 : n.startsWith("IN") ? 0 : n.startsWith("OUT") ? 1 : -1;
        shape = mode == 2 ? n.substring(5) : mode == 0 ? n.substring(2) : mode == 1 ? n.substring(3) : n;
    }

    public float invoke(float t) {
        if (this == LINEAR) return t;
        if (this == CONSTANT) return t >= 1 ? 1 : 0;
        return (float) switch (mode) {
            case 0 -> in(t);
            case 1 -> 1 - in(1 - t);
            default -> t < 0.5 ? in(2 * t) / 2 : 1 - in(2 - 2 * t) / 2;
        };
    }

    private double in(double t) {
        return switch (shape) {
            case "SINE" -> 1 - Math.cos(t * Math.PI / 2);
            case "QUAD" -> t * t;
            case "CUBIC" -> t * t * t;
            case "QUART" -> t * t * t * t;
            case "QUINT" -> t * t * t * t * t;
            case "EXPO" -> t <= 0 ? 0 : Math.pow(2, 10 * t - 10);
            case "CIRC" -> 1 - Math.sqrt(1 - t * t);
            case "BACK" -> 2.70158 * t * t * t - 1.70158 * t * t;
            case "ELASTIC" -> t <= 0 || t >= 1 ? t
                    : -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * (2 * Math.PI / 3));
            default -> 1 - bounceOut(1 - t);
        };
    }

    private static double bounceOut(double t) {
        double n = 7.5625, d = 2.75;
        if (t < 1 / d) return n * t * t;
        if (t < 2 / d) return n * (t -= 1.5 / d) * t + 0.75;
        if (t < 2.5 / d) return n * (t -= 2.25 / d) * t + 0.9375;
        return n * (t -= 2.625 / d) * t + 0.984375;
    }

    /** The curve of that name ("INOUTSINE", "easeInOutSine", "linear", ...), or LINEAR when unknown. */
    public static Ease getEase(String name) {
        String n = name.toUpperCase(Locale.ROOT).replace("_", "");
        if (n.startsWith("EASE")) n = n.substring(4);
        for (Ease e : values()) {
            if (e.name().equals(n)) return e;
        }
        return LINEAR;
    }
}
