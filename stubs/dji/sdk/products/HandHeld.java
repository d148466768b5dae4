package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.handheld.HandheldController;

/** Stand-in for the DJI Mobile SDK handheld gimbal product. */
public class HandHeld extends BaseProduct {
    private final HandheldController handheldController = new HandheldController();

    public HandHeld(Model model) {
        super(model);
    }

    public HandheldController getHandHeldController() {
        return handheldController;
    }
}
