package dji.sdk.sdkmanager;

import dji.sdk.base.BaseProduct;

/** Stand-in for the DJI Mobile SDK manager: no product is connected until a connect succeeds. */
public class DJISDKManager {
    private static final DJISDKManager instance = new DJISDKManager();
    private volatile BaseProduct product;
    private BluetoothProductConnector connector = new BluetoothProductConnector(this);

    public static DJISDKManager getInstance() {
        return instance;
    }

    public BaseProduct getProduct() {
        return product;
    }

    void setProduct(BaseProduct product) {
        this.product = product;
    }

    public synchronized BluetoothProductConnector getBluetoothProductConnector() {
        return connector;
    }

    /** Drops the product and the connector's search state. */
    public synchronized void destroy() {
        product = null;
        connector = new BluetoothProductConnector(this);
    }
}
