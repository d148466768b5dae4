/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrifen.wenbroadcaster.track;

public class MlKitHelper {
}
