package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK gimbal rotation: angles in degrees (Float.MAX_VALUE leaves an
 * axis alone), time in seconds.
 */
public class Rotation {
    private final RotationMode mode;
    private final float roll, pitch, yaw;
    private final double time;

    private Rotation(Builder b) {
        mode = b.mode;
        roll = b.roll;
        pitch = b.pitch;
        yaw = b.yaw;
        time = b.time;
    }

    public RotationMode getMode() { return mode; }
    public float getRoll() { return roll; }
    public float getPitch() { return pitch; }
    public float getYaw() { return yaw; }
    public double getTime() { return time; }

    @Override
    public String toString() {
        return "Rotation{mode=" + mode + ", roll=" + roll + ", pitch=" + pitch + ", yaw=" + yaw + ", time=" + time + "}";
    }

    public static class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float roll = Float.MAX_VALUE, pitch = Float.MAX_VALUE, yaw = Float.MAX_VALUE;
        private double time;

        public Builder mode(RotationMode mode) { this.mode = mode; return this; }
        public Builder roll(float roll) { this.roll = roll; return this; }
        public Builder pitch(float pitch) { this.pitch = pitch; return this; }
        public Builder yaw(float yaw) { this.yaw = yaw; return this; }
        public Builder time(double time) { this.time = time; return this; }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}
