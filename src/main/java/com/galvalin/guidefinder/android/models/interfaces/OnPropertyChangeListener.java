package com.galvalin.guidefinder.android.models.interfaces;

/**
 * Callback interface that is called when a model property changes.
 */
public interface OnPropertyChangeListener {
	/**
	 * No arguments are passed, so listeners re-read the model to see what changed.
	 */
	void OnPropertyChanged();
}
