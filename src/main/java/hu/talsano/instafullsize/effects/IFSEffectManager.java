/*
 * Effect manager that builds IFSEffectApplierTask instances and, before each task runs, gives it
 * the shared lock view and whether to show it.
 */
package hu.talsano.instafullsize.effects;

import android.view.View;

import hu.alnonor.common.effectpage.EffectManager;
import hu.alnonor.common.effectpage.ImageEffectApplierTask;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.transformer.ImageTransformer;

import java.lang.ref.SoftReference;

public class IFSEffectManager extends EffectManager<IFSChosenEffects> {

	private boolean isProBought = false;
	private final View lockView;

	public IFSEffectManager(IFSChosenEffects chosenEffects, IFSImageTransformer imageTransformer, View lockView) {
		super(chosenEffects, imageTransformer);
		this.lockView = lockView;
	}

	@Override
	protected ImageEffectApplierTask<IFSChosenEffects> createImageEffectApplierTask(SoftReference<ImageFadeView> imageView,
			ImageTransformer<IFSChosenEffects> imageTransformer) {
		return new IFSEffectApplierTask(imageView, this, imageTransformer);
	}

	public void setProBought(boolean isProBought) {
		this.isProBought = isProBought;
	}
	
	@Override
	protected void addExtraParamsToEffectApplierTask(ImageEffectApplierTask<IFSChosenEffects> effectTask) {
		// The cast holds as long as createImageEffectApplierTask keeps returning
		// IFSEffectApplierTask.
		IFSEffectApplierTask ifsEffectApplierTask = (IFSEffectApplierTask) effectTask;
		// The lock shows only when a locked background or filter is chosen and pro is not bought;
		// with pro bought it stays hidden for every effect.
		ifsEffectApplierTask.setPatternLocked(chosenEffects.hasLockedEffect() && !isProBought);
		ifsEffectApplierTask.setLockView(lockView);
	}
	

}
