package dji.sdk.sdkmanager;

/** Stand-in for a DJI gimbal found by the Bluetooth search: its name and address. */
public class BluetoothDevice {
    private final String name;
    private final String address;

    public BluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return name + "@" + address;
    }
}
