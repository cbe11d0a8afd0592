/*
 * Flare item that also keeps the folder path it was created from.
 */
package com.soltara.editimage.customview.flares;

public class FlareResource extends FlareItem {
	private String folder;

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}
}
