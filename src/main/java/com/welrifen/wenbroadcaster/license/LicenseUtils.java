/*
 * Declares an empty class with no fields or methods.
 */
package com.welrifen.wenbroadcaster.license;

public class LicenseUtils {
}
