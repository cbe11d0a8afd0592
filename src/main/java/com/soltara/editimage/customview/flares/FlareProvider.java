/*
 * Read access to flare items, by position or by name.
 */
package com.soltara.editimage.customview.flares;

public interface FlareProvider {

	boolean isAvailable(String key);

	FlareItem getItem(int i);

	int getCount();

	FlareItem findByName(String name);
}
