/*
 * Declares an empty class with no fields or methods.
 */
package com.welrifen.wenbroadcaster.bill;

public class BillingClientLifecycle{
}
