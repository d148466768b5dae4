package com.welrifen.vivcam.pair;

import java.util.Objects;

/**
 * A camera found by discovery, read from its device description
 * (root/URLBase and root/device with friendlyName, presentationURL and UDN). Field names match the
 * XML element names, which GsonXml maps onto them. Two devices are equal when their UDN is, so a
 * camera that answers several times is kept once.
 */
public class VivDevice {
    String URLBase;
    Device device;

    public static class Device {
        String friendlyName;
        String presentationURL;
        String UDN;
    }

    public String getURLBase() {
        return URLBase;
    }

    public String getFriendlyName() {
        return device == null ? null : device.friendlyName;
    }

    public String getUDN() {
        return device == null ? null : device.UDN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VivDevice)) return false;
        return Objects.equals(getUDN(), ((VivDevice) o).getUDN());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getUDN());
    }

    @Override
    public String toString() {
        return "VivDevice{" +
                "URLBase='" + URLBase + '\'' +
                ", friendlyName='" + getFriendlyName() + '\'' +
                ", UDN='" + getUDN() + '\'' +
                '}';
    }
}
