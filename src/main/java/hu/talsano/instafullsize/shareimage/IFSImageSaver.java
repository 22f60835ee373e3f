/*
 * Points the shared image saver at the InstaFullSize folder and the insta_fullsize file name
 * prefix.
 */
package hu.talsano.instafullsize.shareimage;

import hu.alnonor.common.effectpage.saveimage.ImageSaver;

public class IFSImageSaver extends ImageSaver {
	@Override
	public String getDirectoryToSave() {
		return IFSButtonHandler.getDirectoryNameToSave();
	}

	@Override
	public String getFilenamePrefix() {
		return "insta_fullsize";
	}
}
