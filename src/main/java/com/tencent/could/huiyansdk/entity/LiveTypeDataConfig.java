/*
 * Reads the angle_detect section of a JSON config into yaw, roll and pitch thresholds, which fall
 * back to 30, 30 and 40 when their keys are absent. The outer field stays null if the JSON has no
 * angle_detect object, so callers must check it before reading any threshold.
 */
package com.tencent.could.huiyansdk.entity;

import com.google.gson.annotations.SerializedName;

public class LiveTypeDataConfig {

    @SerializedName("angle_detect")
    public AngleDetectConfig angleDetectConfig = null;

    /**
     * Static, so the JSON library constructs it normally and the defaults below hold for missing
     * keys.
     */
    public static class AngleDetectConfig {

        @SerializedName("secondary_yaw_threshold")
        public float secondaryYawThreshold = 30;

        @SerializedName("secondary_roll_threshold")
        public float secondaryRollThreshold = 30;

        /**
         * Pitch defaults to 40, wider than the 30 used for yaw and roll, and any of the three can
         * be changed through its setter after parsing.
         */
        @SerializedName("secondary_pitch_threshold")
        public float secondaryPitchThreshold = 40;

        public float getSecondaryPitchThreshold() {
            return secondaryPitchThreshold;
        }

        public float getSecondaryRollThreshold() {
            return secondaryRollThreshold;
        }

        public float getSecondaryYawThreshold() {
            return secondaryYawThreshold;
        }

        public void setSecondaryPitchThreshold(float secondaryPitchThreshold) {
            this.secondaryPitchThreshold = secondaryPitchThreshold;
        }

        public void setSecondaryRollThreshold(float secondaryRollThreshold) {
            this.secondaryRollThreshold = secondaryRollThreshold;
        }

        public void setSecondaryYawThreshold(float secondaryYawThreshold) {
            this.secondaryYawThreshold = secondaryYawThreshold;
        }
    }
}
