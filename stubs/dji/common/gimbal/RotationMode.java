package dji.common.gimbal;

/** Stand-in for the DJI Mobile SDK gimbal rotation mode. */
public enum RotationMode {
    RELATIVE_ANGLE,
    ABSOLUTE_ANGLE,
    SPEED
}
