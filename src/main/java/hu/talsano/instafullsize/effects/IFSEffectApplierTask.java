/*
 * Effect task that drives views around a lock view. It shows the progress view found by id in the
 * lock view's parent before the work and hides it afterwards, and sets the lock view visible or
 * gone from the pattern-lock flag when extras are added. setLockView must run before execution,
 * because onPreExecute reads the reference without a null check.
 */
package hu.talsano.instafullsize.effects;

import android.graphics.Bitmap;
import android.view.View;

import hu.alnonor.common.effectpage.EffectManager;
import hu.alnonor.common.effectpage.ImageEffectApplierTask;
import hu.alnonor.common.gallerybrowser.ImageFadeView;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.talsano.instafullsize.R;

import java.lang.ref.SoftReference;

public class IFSEffectApplierTask extends ImageEffectApplierTask<IFSChosenEffects> {

	/**
	 * Soft, so the view may be cleared under memory pressure; each use checks get() for null and
	 * then skips the update.
	 */
	private SoftReference<View> lockViewReference;
	private boolean isPatternLocked = false;

	public IFSEffectApplierTask(SoftReference<ImageFadeView> imageView, EffectManager<IFSChosenEffects> effectManager, ImageTransformer<IFSChosenEffects> imageTransformer) {
		super(imageView, effectManager, imageTransformer);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		final View lockView = lockViewReference.get();
		if (lockView != null) {
			// post queues the change on the view's UI thread message queue.
			lockView.post(new Runnable() {

				@Override
				public void run() {
					((View) lockView.getParent()).findViewById(R.id.effect_progress).setVisibility(View.VISIBLE);
				}

			});
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		final View lockView = lockViewReference.get();
		if (lockView != null) {
			lockView.post(new Runnable() {

				@Override
				public void run() {
					((View) lockView.getParent()).findViewById(R.id.effect_progress).setVisibility(View.GONE);
				}

			});
		}
	}
	
	@Override
	protected void addExtrasToImageView(ImageFadeView imageView) {
		View lockView = lockViewReference.get();
		if (lockView != null) {
			if (isPatternLocked) {
				lockView.setVisibility(View.VISIBLE);
			} else {
				lockView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setPatternLocked(boolean isPatternLocked) {
		this.isPatternLocked = isPatternLocked;
	}
	
	public void setLockView(View lockView) {
		this.lockViewReference = new SoftReference<View>(lockView);
	}

}
