package com.selradex.immersivejewelry.client.compat.ponder;

import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

/**
 * The demonstrator's hands. Each style produces the work samples a careful, heavy or still hand
 * would give the faceting, setting and surface simulations.
 */
final class DemoHands {

    enum Style { CAREFUL, HEAVY, STILL }

    private final Style style;
    private int tick;
    private boolean cooling;

    // The region being cut, and the prong being pressed together with how far the press has
    // travelled; rest counts ticks to stay released after a prong is done.
    private int working = -1;
    private float travel;
    private int gripSocket = -1;
    private int gripPoint = -1;
    private int rest;

    DemoHands(final Style style) {
        this.style = style;
    }

    /** A lifted sample with the dip flag set. */
    static WorkSample dip(final FacetSim sim) {
        // The final flag 2 marks the dip; every other lifted sample passes 0 there.
        return new WorkSample(SimIO.toSigned12(0f), 0xFFF, 0, sim.region(), WorkSample.TRIM_BIAS, WorkSample.FLAG_DIP);
    }

    /** The cutter held off the stone over the current region. */
    static WorkSample lifted(final FacetSim sim) {
        return lifted(sim.region(), 8);
    }

    /**
     * Depth at which this hand calls a region done. With a target of 10 and a window of 1, a
     * careful hand stops at 9.8, a heavy one at 11.6 and a still one at 10.
     */
    private float stopAt(final FacetParams p, final int region) {
        final float t = p.target()[region];
        return switch (this.style) {
            case CAREFUL -> t - p.window() * 0.2f;
            case HEAVY -> t + p.window() * 1.6f;
            case STILL -> t;
        };
    }

    /**
     * Returns the first region in order, other than the one just done, still shallower than its
     * target less the window. If none is left, it returns the done region so the cutter stays
     * where it is.
     */
    private static int nextAfter(final FacetSim sim, final int done) {
        final FacetParams p = sim.params();
        for (final int r : p.order()) {
            if (r != done && sim.depth(r) < p.target()[r] - p.window()) {
                return r;
            }
        }
        return done;
    }

    private static WorkSample lifted(final int region, final int angle) {
        return new WorkSample(SimIO.toSigned12(0f), 0xFFF, 0, region, angle, 0);
    }

    /** One faceting sample per call. */
    WorkSample facet(final FacetSim sim) {
        this.tick++;
        final FacetParams p = sim.params();
        // Only a careful hand corrects for the dop offset: an offset of 1.4 rounds to 1, giving
        // angle 7.
        final int angle = 8 + (this.style == Style.CAREFUL ? -Math.round(p.dopOffset()) : 0);
        // A moving hand finishes the region it started before taking the recommended one.
        final int region = (this.working >= 0 && sim.depth(this.working) < this.stopAt(p, this.working))
                ? this.working : sim.recommended();
        // Nothing left to cut: stay lifted over the current region.
        if (region < 0) {
            return lifted(sim.region(), angle);
        }
        this.working = region;
        // Move to the region with the cutter lifted before cutting it.
        if (sim.region() != region) {
            return lifted(region, angle);
        }
        // A careful hand lifts off while the heat falls back well below the chip threshold.
        if (this.style == Style.CAREFUL) {
            // Hysteresis: lifting starts above 0.6 of the chip threshold and cutting resumes only
            // below 0.25, so the hand does not flicker on and off near a single limit.
            if (sim.heat() > p.chipThreshold() * 0.6f) {
                this.cooling = true;
            }
            if (this.cooling && sim.heat() < p.chipThreshold() * 0.25f) {
                this.cooling = false;
            }
            if (this.cooling) {
                return lifted(region, angle);
            }
        }
        // Region done: lift off and head for the next unfinished one.
        if (sim.depth(region) >= this.stopAt(p, region)) {
            this.working = -1;
            return lifted(nextAfter(sim, region), angle);
        }
        final float stroke = this.style == Style.HEAVY ? 1.0f : 0.6f;
        // The careful sweep repeats about every 180 ticks; the heavy one flips side every 6 ticks.
        float sweep = switch (this.style) {
            case CAREFUL -> (float) Math.sin(this.tick * 0.035) * 0.82f;
            case HEAVY -> (this.tick / 6) % 2 == 0 ? 0.9f : -0.9f;
            case STILL -> 0f;
        };
        // A full stroke gives no dip, while a 0.6 stroke gives 0.2.
        final float dip = 0.5f * (1f - stroke);
        return new WorkSample(SimIO.toSigned12(sweep), SimIO.toUnit12(dip), 0, region, angle,
                0);
    }

    /** One setting sample per call. */
    WorkSample setting(final SettingSim sim) {
        this.tick++;
        // After a prong is done, stay released for the remaining rest ticks.
        if (this.rest > 0) {
            this.rest--;
            return release(sim);
        }
        final boolean removal = sim.mode() == SettingSim.Mode.REMOVE;
        int socket = -1;
        int point = -1;
        // Prefer the prong already in the jaws.
        if (this.gripSocket >= 0 && sim.params().style() == SettingStyle.PRONG) {
            socket = this.gripSocket;
            point = this.gripPoint;
        }
        // Otherwise take the first seated socket that has a recommended point; unseated sockets
        // are skipped.
        for (int s = 0; s < sim.params().sockets() && socket < 0; s++) {
            if (sim.seated(s)) {
                final int p = sim.recommended(s);
                if (p >= 0) {
                    socket = s;
                    point = p;
                }
            }
        }
        if (socket < 0) {
            return release(sim);
        }
        if (sim.params().style() == SettingStyle.BEZEL) {
            // A roller goes round the work.
            float angle = (this.tick * 0.045f) % (float) (Math.PI * 2);
            float tilt = removal ? 0.7f : (this.style == Style.HEAVY ? 1.0f : 0.74f);
            // A heavy hand presses at one spot instead of going round.
            if (this.style == Style.HEAVY) {
                angle = 0.4f;
            }
            // Flag 1 presses the tool and flag 4 adds removal.
            return new WorkSample(SimIO.toUnit12(tilt), SimIO.toUnit12(angle / (float) (Math.PI * 2)),
                    0, socket * 16, SettingSim.TOOL_PUSHER, WorkSample.FLAG_CONTACT | (removal ? WorkSample.FLAG_PRY : 0));
        }
        // A new prong starts its press from zero travel.
        if (this.gripSocket != socket || this.gripPoint != point) {
            this.gripSocket = socket;
            this.gripPoint = point;
            this.travel = 0f;
        }
        final float c = sim.closure(socket, point);
        final float tol = sim.params().tolerance();
        // Removing stops once closure falls below 0.175. With a tolerance of 0.1, a heavy hand
        // presses to 1.35 or to full travel, and the others stop at 1.03.
        final boolean enough = removal ? c < 0.175f
                : this.style == Style.HEAVY ? c >= 1.0f + tol * 3.5f || this.travel >= 1.0f
                : c >= 1.0f + tol * 0.3f;
        if (enough) {
            this.rest = 3;
            this.gripSocket = -1;
            return release(sim);
        }
        // Travel rises 0.06 per tick for a heavy hand, reaching full in 17 ticks, and 0.02 for the
        // others, taking 50 ticks.
        this.travel = Math.min(1f, this.travel + (this.style == Style.HEAVY ? 0.06f : 0.02f));
        // The target packs socket and point as socket * 16 + point, so a point must stay below 16
        // to keep sockets apart.
        return new WorkSample(SimIO.toUnit12(this.travel), 0, 0, socket * 16 + point,
                SettingSim.TOOL_PLIERS, WorkSample.FLAG_CONTACT | (removal ? WorkSample.FLAG_PRY : 0));
    }

    /** The setting tool held open, touching nothing. */
    static WorkSample release(final SettingSim sim) {
        final int tool = sim.params().style() == SettingStyle.BEZEL ? SettingSim.TOOL_PUSHER : SettingSim.TOOL_PLIERS;
        return new WorkSample(0, 0, 0, 0, tool, 0);
    }

    /**
     * True when nothing is gripped and every seated socket is opened in removal mode, or secured
     * otherwise. Unseated sockets are ignored, so a setting with no seated socket counts as
     * settled.
     */
    static boolean settled(final SettingSim sim) {
        if (sim.gripping()) {
            return false;
        }
        for (int s = 0; s < sim.params().sockets(); s++) {
            if (sim.seated(s)) {
                if (sim.mode() == SettingSim.Mode.REMOVE ? !sim.opened(s) : !sim.secured(s)) {
                    return false;
                }
            }
        }
        return true;
    }

    WorkSample surface(final SurfaceSim sim) {
        this.tick++;
        final int tool = sim.params().mode().tool(sim.phase());
        if (sim.complete()) {
            return new WorkSample(0, 0, 0, 0, tool, 0);
        }
        if (this.style == Style.STILL) {
            // A still hand holds near 0.25 with a tremor of only 0.004.
            final float f = 0.25f + 0.004f * (float) Math.sin(this.tick * 0.5);
            return new WorkSample(SimIO.toUnit12(f), SimIO.toUnit12(0.5f), SimIO.toUnit12(0.6f), 0,
                    tool, WorkSample.FLAG_CONTACT);
        }
        // Sweep across the stone, moving between three bands.
        final float feed = (this.tick * 0.011f) % 1.0f;
        final int station = (this.tick / 91) % 3;
        final float pass = station == 0 ? 0.15f : station == 1 ? 0.5f : 0.85f;
        return new WorkSample(SimIO.toUnit12(feed), SimIO.toUnit12(pass), SimIO.toUnit12(0.6f), 0, tool, WorkSample.FLAG_CONTACT);
    }

    /** The current surface tool lifted off the stone. */
    static WorkSample lift(final SurfaceSim sim) {
        return new WorkSample(0, 0, 0, 0, sim.params().mode().tool(sim.phase()), 0);
    }
}
