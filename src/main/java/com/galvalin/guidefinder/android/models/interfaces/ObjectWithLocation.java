/*
 * Marks parcelable models that can report their geographic position.
 */
package com.galvalin.guidefinder.android.models.interfaces;

import android.os.Parcelable;

import com.galvalin.guidefinder.android.models.GeoPosition;

public interface ObjectWithLocation extends Parcelable {
	GeoPosition getPosition();
}
