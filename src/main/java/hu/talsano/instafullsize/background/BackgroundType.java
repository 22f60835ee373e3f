/*
 * Background modes; BackgroundApplier blurs for BLUR and PHOTO_EFFECT alike.
 */
package hu.talsano.instafullsize.background;

public enum BackgroundType {
	NORMAL,
	BLUR,
	PIXEL,
	PHOTO_EFFECT
}
