/* Stand-in for Google Maps v1 (not served by any registry here): something drawn over the map. */
package com.google.android.maps;

public abstract class Overlay {
}
