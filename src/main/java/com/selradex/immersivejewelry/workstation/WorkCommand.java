package com.selradex.immersivejewelry.workstation;

/** Typed commands a client sends to the station it is working at. */
public enum WorkCommand {
    // Lapidary wheel
    PLAN_CUT,
    CLEAR_PLAN,
    FINISH_CUT,
    TAKE_STONE,
    PLACE,
    /**
     * The wheel handles only the five commands above and ignores these.
     */
    TAKE,
    SELECT_DESIGN,
    SELECT_FINISH,
    SEAT,
    LIFT,
    CANCEL_PLAN,
    BEGIN,
    FINISH_WORK,
    PACK,
    DRAWER,
    STAGE_IN,
    MOVE_STAGED,
    PREPARE,
    SLOT,
    STAGE_AT,
    STAGE_POSE,
    PUT_AWAY
}
