package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.gimbal.Gimbal;

/** Stand-in for the DJI Mobile SDK product: its model and its gimbal. */
public abstract class BaseProduct {
    private final Model model;
    private final Gimbal gimbal = new Gimbal();

    protected BaseProduct(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    public Gimbal getGimbal() {
        return gimbal;
    }
}
