/*
 * Declares an effect transformer that holds a chosen-effects object and returns a transformed
 * bitmap.
 */
package hu.alnonor.common.transformer;

import android.graphics.Bitmap;

import hu.alnonor.common.effectpage.ChosenEffects;

/**
 * Implementations are typed to one ChosenEffects subtype, so the getter and setter work with that
 * type only.
 */
public interface ImageTransformer<T extends ChosenEffects> {
    public T getChosenEffects();
    public void  setChosenEffects(T effects);
    public Bitmap transformBitmap(Bitmap originalPic);
}
