/*
 * An empty class with no fields or methods; instances carry no data.
 */
package com.welrifen.wenbroadcaster.bill.obj;

public class PurchaseItem {
}
