package dji.common.product;

/** Stand-in for the DJI Mobile SDK product models the app checks. */
public enum Model {
    OSMO,
    OSMO_MOBILE,
    OSMO_MOBILE_2,
    UNKNOWN_HANDHELD
}
