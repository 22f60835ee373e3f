/*
 * Applies the chosen effects to an image view.
 */
package hu.alnonor.common.effectpage.initializers;

import hu.alnonor.common.effectpage.ChosenEffects;

public interface ImageViewFilterer {

	void filterImageView(ChosenEffects chosenEffects);
}
