/*
 * Turns a flight style plus movement input into a set of humanoid model rotations, and blends
 * between such poses. `flight` first derives shared intensities (climb, dive, reverse, a hover
 * bob), then either returns a levitation pose early or builds one gliding pose that the arm-based
 * and torpedo styles adjust. `smooth` is the easing curve used both here and by callers that time
 * the preview animation. `towards` lets callers ease any computed pose toward a fixed one such as
 * `LANDING`, and `REST` gives an all-zero pose.
 */
package net.mcreator.xgene.mutation.client;

import net.mcreator.xgene.mutation.FlightStyle;
import net.minecraft.util.Mth;

/// Flying body language expressed as humanoid model rotations.
record FlightPose(
        float tilt, float bank, float headLift, float chest,
        float rightArm, float leftArm, float rightSpread, float leftSpread,
        float rightLeg, float leftLeg, float legSpread, float sink) {
    static final FlightPose REST = new FlightPose(
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    /**
     * The only preset with a non-zero `sink`; every pose from `flight` leaves it at zero.
     */
    static final FlightPose LANDING = new FlightPose(
            16, 0, 9, 22, -24, -24, 15, 15, -16, 14, 9, .045F);

    static FlightPose flight(FlightStyle style, boolean leftArmed, float intentFore, float intentSide,
                             float intentUp, float boost, float time) {
        // Vertical input is split into two non-negative parts so climbing and diving can weight
        // different terms.
        float climb = Math.max(0, intentUp), dive = Math.max(0, -intentUp);
        // Backward input counts less while moving vertically: with intentFore -1 and intentUp 1,
        // reverse is only 0.2.
        float reverse = Math.max(0, -intentFore) * (1 - .8F * Math.abs(intentUp));
        // Strongest input axis rather than the sum, so combined inputs stay within full intensity.
        float horizontal = Math.max(Math.abs(intentFore), Math.abs(intentSide));
        float vector = Math.max(horizontal, Math.abs(intentUp));
        // Slow sine bob on `time`, damped to a quarter of its size at full boost.
        float hover = Mth.sin(time * .16F) * (1 - .75F * boost);
        // Levitation ignores `glide` and the arm switch entirely and returns its own pose here.
        if (style == FlightStyle.LEVITATION) {
            float lean = intentFore * (17 + 16 * boost) - climb * 9 + dive * 20 + hover * 2.4F;
            return new FlightPose(lean,
                    -intentSide * (17 + 7 * boost), lean * .44F,
                    0, 8 + intentFore * 14 - climb * 12, 8 + intentFore * 14 - climb * 12,
                    10 + 8 * vector - intentSide * 5, 10 + 8 * vector + intentSide * 5,
                    -14 + hover * 4 - intentSide * 8, 7 - hover * 3 + intentSide * 8, 4, 0);
        }

        // Eases from an upright to a stretched-out body; the 1.18 factor lets full input saturate.
        // Example: intentFore 1, no other input, gives smooth(1.18) clamped to 1; intentFore -1
        // gives reverse 1 and glide 0.17.
        float glide = smooth(Math.max(horizontal, Math.abs(intentUp) * 1.38F) * 1.18F) * (1 - .83F * reverse);
        // Full forward input at zero boost gives a pitch of 74; full backward gives 23 + 0.17 * 51
        // - 46, about -14, so the body leans back.
        float pitch = Mth.lerp(glide, 23, 74 + 10 * boost) - climb * 35 + dive * 29 - reverse * 46;
        float roll = -intentSide * (22 + 12 * boost) * (style == FlightStyle.TORPEDO ? 1.14F : 1);
        // Arm raised ahead of the body, used only by the one- and two-arm styles; it reaches -164
        // at full glide.
        float forwardArm = Mth.lerp(glide, -63 - climb * 32, -164 - 9 * boost);
        float foldedArm = 12 + glide * 9 - reverse * 21 + hover * 2;
        float right = foldedArm, left = foldedArm;
        float streamline = 8 + (1 - glide) * 12;
        switch (style) {
            // A single arm reaches forward, chosen by the player's main arm; the other stays
            // folded.
            case ONE_ARM -> { if (leftArmed) left = forwardArm; else right = forwardArm; }
            case TWO_ARM -> {
                right = forwardArm - intentSide * 9;
                left = forwardArm + intentSide * 9;
                streamline *= .72F;
            }
            case TORPEDO -> {
                right += 14 * boost + intentSide * 5;
                left += 14 * boost - intentSide * 5;
                streamline *= .65F;
            }
            default -> { }
        }
        // Head follows the body pitch only partly, less so while diving, and lifts a little extra
        // when climbing.
        float head = pitch * (.77F - dive * .19F) + climb * 7;
        float kick = hover * (4 - glide * 3);
        return new FlightPose(pitch, roll, head, -glide * 4, right, left,
                streamline - intentSide * 5, streamline + intentSide * 5,
                -7 + kick - intentSide * 6 - reverse * 9, 5 - kick + intentSide * 6 + reverse * 6,
                4 - glide * 2, 0);
    }

    /**
     * Smoothstep, 3x² - 2x³ after clamping to [0, 1]: 0.5 stays 0.5, 0.25 becomes about 0.156, and
     * anything at or beyond 1 gives 1.
     */
    static float smooth(float value) {
        float amount = Mth.clamp(value, 0, 1);
        return amount * amount * (3 - 2 * amount);
    }

    /**
     * Per-field linear blend: amount 0 returns this pose's values and 1 the target's; amount is
     * not clamped.
     */
    FlightPose towards(FlightPose target, float amount) {
        return new FlightPose(Mth.lerp(amount, tilt, target.tilt), Mth.lerp(amount, bank, target.bank),
                Mth.lerp(amount, headLift, target.headLift), Mth.lerp(amount, chest, target.chest),
                Mth.lerp(amount, rightArm, target.rightArm), Mth.lerp(amount, leftArm, target.leftArm),
                Mth.lerp(amount, rightSpread, target.rightSpread),
                Mth.lerp(amount, leftSpread, target.leftSpread),
                Mth.lerp(amount, rightLeg, target.rightLeg), Mth.lerp(amount, leftLeg, target.leftLeg),
                Mth.lerp(amount, legSpread, target.legSpread), Mth.lerp(amount, sink, target.sink));
    }
}
