/*
 * Shows a grid of shape items, lets the user pick one and passes the image and the chosen shape to
 * an effect activity. Subclasses supply the shape factory, adapter, image transformer, unlock
 * handler, layout and target activity classes. In onCreate the intent extras decide the entry
 * path: a return from the effect page restores the grid's scroll state and shrinks a transformed
 * thumbnail back into its cell, while any other entry plays a start animation over an overlay
 * before revealing the grid. A tap on an unlocked item grows its image to effect-page size, then
 * starts the effect activity and finishes this one. A tap on a locked item opens an unlock popup,
 * and Back plays an end animation before returning to the gallery browser.
 */
package hu.alnonor.common.listpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jirbo.adcolony.AdColony;
import com.nineoldandroids.view.ViewHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.BlurredBackgroundHelveticaActivity;
import hu.alnonor.common.R;
import hu.alnonor.common.cutpage.AnimationEndListener;
import hu.alnonor.common.cutpage.ImageViewAnimator;
import hu.alnonor.common.effectpage.ChosenEffects;
import hu.alnonor.common.effectpage.ImageEffectActivity;
import hu.alnonor.common.gallerybrowser.GalleryBrowserActivity;
import hu.alnonor.common.listpage.animations.ListPageEndAnimator;
import hu.alnonor.common.listpage.animations.ListPageStartAnimator;
import hu.alnonor.common.listpage.animations.UpgradeToProView2;
import hu.alnonor.common.listpage.griditem.GridItemAndHeaderAdapter;
import hu.alnonor.common.listpage.griditem.OnShapesUnlockButtonClickListener;
import hu.alnonor.common.listpage.griditem.TransformedGridItem;
import hu.alnonor.common.listpage.gridshape.GridShape;
import hu.alnonor.common.listpage.gridshape.GridShapeFactory;
import hu.alnonor.common.listpage.purchases.PurchaseUpdateUIHook;
import hu.alnonor.common.listpage.purchases.UnlockFeatureHandler;
import hu.alnonor.common.transformer.ImageTransformer;
import hu.alnonor.common.util.AnimateUtil;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.ViewSizeHelper;
import hu.alnonor.common.util.ViewUtil;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.popups.PopupUtil;

import java.util.List;

public abstract class ListFeaturesActivity extends BlurredBackgroundHelveticaActivity
        implements PurchaseUpdateUIHook {

    private StickyGridHeadersGridView gridview;
    private ImageView chosenAnimImageView;
    /**
     * Left and top of the grid cell chosen before, read from the intent; on return from the effect
     * page the thumbnail shrinks back to this position.
     */
    private int squareleftToAnim;
    private int squaretopToAnim;
    /**
     * The file URI and path are only carried through from the incoming intent into the effect
     * activity's intent.
     */
    private Uri fileUri;
    private String pathToImage;
    private UpgradeToProView2 upgradeToProView;
    /**
     * Non-null only once initGridListView has run, which is why purchaseHappened checks it.
     */
    GridItemAndHeaderAdapter gridItemAndHeaderAdapter;
    /**
     * Resource id of the shape last used on the effect page, applied to the transformer when the
     * thumbnail is rebuilt for the shrink animation.
     */
    private int chosenSmallShapeId;
    /**
     * Becomes true only at the end of initGridListView; until then Back skips the end animation
     * and goes straight to the gallery.
     */
    private boolean pageLoadedProperly = false;
    PopupUtil popupUtil;
    /**
     * Source of the TransformedGridItem list that fills the grid and that item clicks index into.
     */
    public abstract GridShapeFactory<? extends GridShape> getShapeFactory();


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the tap guard set when an unlocked item was chosen, so items can be tapped again
        // after returning to this activity.
        itemIsChosen = false;
        AdColony.resume(this);
    }

    @Override
    public void onStart(){
        super.onStart();
        GAnalyticsHelper.activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdColony.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results are handed to the unlock handler, which lets purchase flows started
        // from this page finish here.
        getUnlockFeatureHandler().handleActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so that a Back press during setup takes the plain path in onBackPressed.
        pageLoadedProperly = false;

        final Intent intent = getIntent();
        pathToImage = intent.getStringExtra("pathToImage");
        fileUri = intent.getParcelableExtra("fileUri");
        squaretopToAnim = intent.getIntExtra("chosenImageTop", 0);
        squareleftToAnim = intent.getIntExtra("chosenImageLeft", 0);
        // With no extra, the first basic shape is used as the small shape.
        chosenSmallShapeId = intent.getIntExtra("smallEffectId", R.drawable.basicshape_01_320);

        // Runs after the base extras are read, so subclasses can read their own extras as well.
        getAdditionalIntentExtra();

        boolean fromCutPage = intent.getBooleanExtra("fromCutPage", false);

        // Must come before initGridListView, which passes getUnlockFeatureHandler() to the upgrade
        // view and to the adapter.
        createUnlockFeatureHandler();

        final boolean fromImageEffectPage = intent.getBooleanExtra("fromImageEffectPage", false);
        // Returning from the effect page: the saved list state makes initGridListView restore
        // scroll and play the shrink animation, with no start animation.
        if (fromImageEffectPage) {
            Parcelable gridliststate = intent.getParcelableExtra("listState");
            initGridListView(gridliststate);
        } else {
            initGridListView(null);
            // The overlay images are sized before the overlay is shown; the grid stays invisible
            // until the start animation's end listener reveals it.
            setupSquareHeightViewsForSquarePreAnimation();
            final View mainLayout = findViewById(R.id.animlayout);
            mainLayout.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.INVISIBLE);

            final ListPageStartAnimator listPageAnimator = setupListPageAnimator(fromCutPage, mainLayout);

            // Posted to the overlay's message queue so the animation starts only after onCreate
            // has returned and the new views have had a chance to be laid out.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    listPageAnimator.startPageAnimation();
                }
            });
        }

    }

    /**
     * Configures the start animator in the order it needs: source flag, then layout, then
     * setupLayoutView. The end listener swaps the overlay out for the grid.
     */
    protected ListPageStartAnimator setupListPageAnimator(boolean fromCutPage, final View mainLayout) {
        ListPageStartAnimator listPageAnimator = createListPageStartAnimator();

        listPageAnimator.setFromCutPage(fromCutPage);
        listPageAnimator.setMainLayout(mainLayout);
        listPageAnimator.setupLayoutView();

        listPageAnimator.setAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                gridview.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            }
        });
        return listPageAnimator;
    }

    /**
     * Subclasses may override this to return their own start animator.
     */
    protected ListPageStartAnimator createListPageStartAnimator() {
        return new ListPageStartAnimator();
    }

    /**
     * Eight cropped overlay images get width ratio 0.5 and the dummy image 1. The main cropped
     * image gets ratio 5/6 when the small bitmap's height over width is at most 1.2, else 1. For
     * example, 600x700 gives 1.167, so 5/6, and 600x800 gives 1.333, so 1. A small bitmap must
     * already be stored in BitmapHolder.
     */
    protected void setupSquareHeightViewsForSquarePreAnimation() {
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage2), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage3), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage4), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage5), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage6), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage7), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage8), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.croppedimage9), 0.5f);
        ViewUtil.resizeImageViewWidthToRatio((ImageView) findViewById(R.id.dummyimage), 1f);
        ImageView croppedImage = (ImageView) findViewById(R.id.croppedimage);
        Bitmap bmp = BitmapHolder.getSmallBitmap();
        if ( (float)bmp.getHeight() / bmp.getWidth() <= 1.2f )
            ViewUtil.resizeImageViewToRatio(croppedImage, 5.0f/6.0f);
        else
            ViewUtil.resizeImageViewToRatio(croppedImage, 1f);
    }

    @Override
    public void purchaseHappened() {
        // This hook may fire before the grid exists; refreshing the adapter lets items redraw with
        // their new lock state.
        if (gridItemAndHeaderAdapter != null) {
            gridItemAndHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the whole page. It sets the content view, the blurred background, the upgrade view,
     * and the adapter with its unlock handler. It also installs the click and scroll listeners,
     * and when listState is given it runs the return-from-effect-page restore.
     */
    protected void initGridListView(Parcelable listState) {
        setContentView(getGridListLayout());
        setBlurredBackground(findViewById(R.id.layout));

        upgradeToProView = new UpgradeToProView2(findViewById(R.id.upgradeToProView), getUnlockFeatureHandler());
        gridview = (StickyGridHeadersGridView) findViewById(R.id.gridlist);
        GridShapeFactory<? extends GridShape> shapeFactory = getShapeFactory();
        final List<TransformedGridItem> gridItemList = shapeFactory.getTransformedGridItems();

        // Headers scroll away with the items.
        gridview.setAreHeadersSticky(false);


        gridItemAndHeaderAdapter = getGridItemAndHeaderAdapter(this, gridItemList, R.layout.header);
        gridItemAndHeaderAdapter.setFeatureHandler(getUnlockFeatureHandler());

        gridview.setAdapter(gridItemAndHeaderAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

                // Once an unlocked item is chosen, further taps are ignored until onResume, so a
                // second grow animation or activity start cannot begin.
                if (itemIsChosen) return;
                upgradeToProView.cancelAndHide();

                // The click position is used directly as an index into the same list that was
                // given to the adapter.
                final TransformedGridItem item = gridItemList.get(position);
                UnlockType chosenUnlockType = item.getGridShape().getType();
                GAnalyticsHelper.trackEvent(itemView.getContext(), GAnalyticsHelper.Category.ListPage,
                        GAnalyticsHelper.Action.ShapeOverallSelected, "Type: " + chosenUnlockType.name() +
                                "Item position: " + position, null);

                final View shapeImage = itemView.findViewById(R.id.shapedgriditem);
                if (getUnlockFeatureHandler().isUnlocked(chosenUnlockType) ) {
                    GAnalyticsHelper.trackEvent(itemView.getContext(), GAnalyticsHelper.Category.ListPage,
                            GAnalyticsHelper.Action.ShapeUnLockedSelected, "Type: " + chosenUnlockType.name() +
                                    "Item position: " + position, null);
                    // The guard is set before the animation starts, because the activity switch
                    // happens only in the animation's end listener.
                    itemIsChosen = true;
                    // Grow animation and grid fade-out run together; the effect activity starts
                    // only when the grow animation ends.
                    animateSquareViewGrow(shapeImage, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            startImageEffectActivity(item.getGridShape(), shapeImage);
                        }
                    });
                    AnimateUtil animutil = new AnimateUtil();
                    animutil.fadeOut(findViewById(R.id.gridlist));
                    // The base version of this hook does nothing; subclasses can fade their own
                    // extra views here.
                    fadeoutOtherViews(animutil);

                } else {
                    GAnalyticsHelper.trackEvent(itemView.getContext(), GAnalyticsHelper.Category.ListPage,
                            GAnalyticsHelper.Action.ShapeLockedSelected, "Type: " + chosenUnlockType.name() +
                                    "Item position: " + position, null);
                    showUnlockPopup(chosenUnlockType);
                }
            }
        });

        // Return path: restore the scroll position, fade the grid in, then rebuild a SMALL
        // transformed thumbnail using the shape id from the intent and any subclass extras.
        if (listState != null) {
            gridview.onRestoreInstanceState(listState);
            AnimateUtil animateUtil = new AnimateUtil();
            animateUtil.fadeIn(gridview);

            ImageTransformer<? extends ChosenEffects> transformer = getImageTransformer();
            ChosenEffects chosenEffects = transformer.getChosenEffects();
            chosenEffects.setChosenSmallShapeId(chosenSmallShapeId);
            transformer.getChosenEffects().setTransformSize(
                    ChosenEffects.TransformSize.SMALL);
            addAdditionalTransformations(chosenEffects);
            final Bitmap transformedBitmap = transformer.transformBitmap(BitmapHolder.getSmallBitmap());
            // Posted so that the layout width and the sizes used by the shrink animation are read
            // after the restored grid has been laid out.
            gridview.post(new Runnable() {
                @Override
                public void run() {
                    animateSquareViewShrink(squaretopToAnim, squareleftToAnim, transformedBitmap);
                }
            });
        }
        // Set after the restore branch, so the upgrade view reacts to user scrolling.
        gridview.setOnScrollListener(upgradeToProView.getScrollListener());
        pageLoadedProperly = true;
    }

    protected void fadeoutOtherViews(AnimateUtil animateUtil) {
    }

    protected abstract void addAdditionalTransformations(ChosenEffects chosenEffects);

    protected abstract ImageTransformer<? extends ChosenEffects> getImageTransformer();

    protected abstract Class<? extends ImageEffectActivity<? extends ChosenEffects>> getImageEffectActivityClass();

    protected abstract GridItemAndHeaderAdapter getGridItemAndHeaderAdapter(Context context,
                                                                            List<TransformedGridItem> gridItemList,
                                                                            int headerResourceId);

    protected abstract UnlockFeatureHandler getUnlockFeatureHandler();

    /**
     * Called from onCreate right after the base extras are read and before the unlock handler is
     * created.
     */
    protected abstract void getAdditionalIntentExtra();

    /**
     * Must make getUnlockFeatureHandler return a usable handler, since initGridListView and
     * onActivityResult rely on it.
     */
    protected abstract void createUnlockFeatureHandler();

    protected abstract int getGridListLayout();

    /**
     * Handles a click on the upgrade view only while it is really visible. The click goes to a
     * listener built for the BUYABLE unlock type, the same type startImageEffectActivity checks.
     */
    public void upgradeToPro(View v) {
        if (!upgradeToProView.isTrulyVisible()) {
            return;
        }

        GAnalyticsHelper.trackEvent(ListFeaturesActivity.this, GAnalyticsHelper.Category.ListPage,
                GAnalyticsHelper.Action.ButtonPressed, "ProView clicked",
                null);

        OnShapesUnlockButtonClickListener clicklistener =
                new OnShapesUnlockButtonClickListener(UnlockType.BUYABLE, getUnlockFeatureHandler());
        clicklistener.onClick(v);

    }

    private void showUnlockPopup(UnlockType unlockType) {
        // The popup helper is created on first use and then reused.
        if (popupUtil == null) {
            popupUtil = new PopupUtil(this);
        }
        popupUtil.showUnlockPopup(unlockType, getUnlockFeatureHandler());
    }

    /**
     * Overlays a copy of the tapped image on the cell and animates it to the size and position it
     * takes on the effect page. The overlay starts at half the layout width and at the chosen
     * view's own height, placed at the cell's left and top plus the list top margin. The target
     * width comes from the size helper. For example, with a 1080 layout and a target width of 900,
     * the image ends up centred at left (1080-900)/2 = 90 and scaled by 900/540 ≈ 1.667.
     */
    protected void animateSquareViewGrow(final View chosenView, final AnimationEndListener animationEndListener) {

        //Calculate top and left coordinates:
        int top = ((View) chosenView.getParent()).getTop();
        int left = ((View) chosenView.getParent()).getLeft();

        //Calculate image size when effect page is opened
        final FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
        float layoutWidth = layout.getWidth();
        int layoutHeight = chosenView.getHeight();
        ViewSizeHelper sizeHelper = createViewSizeHelper();

        // Kept in a field so onStop can remove it if the activity stops with the overlay still
        // attached.
        chosenAnimImageView = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams((int)layoutWidth/2, layoutHeight);
        // The chosen view must be an ImageView holding a BitmapDrawable, or these casts throw.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) chosenView).getDrawable()).getBitmap();

        BitmapParams bitmapParams = new BitmapParams();
        bitmapParams.setHeight(bitmap.getHeight());
        bitmapParams.setWidth(bitmap.getWidth());
        // This height is computed from the bitmap and only feeds the top margin calculations.
        int viewHeight = (int)sizeHelper.computeViewParams(getResources(), bitmapParams).getHeight();

        chosenAnimImageView.setLayoutParams(params);

        layout.addView(chosenAnimImageView);
        BitmapParams paramsToFitEffectPage = getViewSizeToFitScreen(bitmap, sizeHelper);

        float leftOfLarge = (layoutWidth - paramsToFitEffectPage.getWidth()) / 2;
        float scaleTo = paramsToFitEffectPage.getWidth() / (layoutWidth / 2);
        int listSizeTopMargin = sizeHelper.getListSizeTopMargin(layout, viewHeight, getResources());
        int effectSizeTopMargin = sizeHelper.getEffectSizeTopMargin(layout, viewHeight, getResources());

        ViewHelper.setTranslationX(chosenAnimImageView, left);
        ViewHelper.setTranslationY(chosenAnimImageView, top + listSizeTopMargin);
        chosenAnimImageView.setImageBitmap(bitmap);
        ImageViewAnimator imageViewAnimator = new ImageViewAnimator(chosenAnimImageView, leftOfLarge, effectSizeTopMargin,
                left, top + listSizeTopMargin);
        imageViewAnimator.init(1.0f, scaleTo);
        imageViewAnimator.startAnimation(animationEndListener);
    }

    /**
     * Wraps the bitmap's dimensions in BitmapParams and lets the size helper work out the view
     * size used on the effect page.
     */
    private BitmapParams getViewSizeToFitScreen(Bitmap bitmap, ViewSizeHelper sizeHelper) {
        BitmapParams bitmapParams = new BitmapParams();
        bitmapParams.setHeight(bitmap.getHeight());
        bitmapParams.setWidth(bitmap.getWidth());

        return sizeHelper.computeViewParams(getResources(), bitmapParams);
    }

    /**
     * The reverse of the grow animation. An overlay at effect-page size moves from the centred
     * large position back to the saved cell position and scales by (layoutWidth/2)/width, for
     * example 540/900 = 0.6. Afterwards it fades out over 550 ms and is removed.
     */
    private void animateSquareViewShrink(int top, int left, Bitmap bitmap) {
        final FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
        float layoutWidth = layout.getWidth();
        ViewSizeHelper sizeHelper = createViewSizeHelper();
        BitmapParams bitmapParams = new BitmapParams();
        bitmapParams.setHeight(bitmap.getHeight());
        bitmapParams.setWidth(bitmap.getWidth());
        BitmapParams computedParams = sizeHelper.computeViewParams(getResources(), bitmapParams);
        int viewHeight = (int) computedParams.getHeight();
        BitmapParams paramsToFitEffectPage = getViewSizeToFitScreen(bitmap, sizeHelper);

        float leftOfLarge = (layoutWidth - paramsToFitEffectPage.getWidth()) / 2;

        final ImageView shownImageView = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) paramsToFitEffectPage.getWidth(), (int) paramsToFitEffectPage.getHeight());

        int listSizeTopMargin = sizeHelper.getListSizeTopMargin(layout, viewHeight, getResources());
        int effectSizeTopMargin = sizeHelper.getEffectSizeTopMargin(layout, viewHeight, getResources());
        shownImageView.setLayoutParams(params);
        shownImageView.setImageBitmap(bitmap);
        layout.addView(shownImageView);
        // The grid stays disabled from here until the fade-out ends, so it takes no taps during
        // the animation.
        gridview.setEnabled(false);
        ImageViewAnimator imageViewAnimator = new ImageViewAnimator(shownImageView, left, top + listSizeTopMargin,
                leftOfLarge, effectSizeTopMargin);
        imageViewAnimator.init(1.0f, (layoutWidth / 2) / paramsToFitEffectPage.getWidth());
        imageViewAnimator.startAnimation(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                AnimateUtil animateUtil = new AnimateUtil();
                animateUtil.setDurationMillis(550);
                animateUtil.fadeOut(shownImageView, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        gridview.setEnabled(true);
                        if (shownImageView != null)
                            layout.removeView(shownImageView);
                    }
                });
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes a grow overlay left on the layout and makes the faded-out grid visible again.
        if (chosenAnimImageView != null) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
            layout.removeView(chosenAnimImageView);
            findViewById(R.id.gridlist).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the effect activity's intent from the cell position, the BUYABLE unlock state and the
     * chosen shape, then switches to it with no transition and finishes this activity.
     */
    public void startImageEffectActivity(GridShape gridShape, View chosenView) {
        //Prepare ImageEffectActivity
        int top = ((View) chosenView.getParent()).getTop();
        int left = ((View) chosenView.getParent()).getLeft();
        boolean unlocked = getUnlockFeatureHandler().isUnlocked(UnlockType.BUYABLE);

        Intent intent = createIntentExtras(top, left, unlocked, gridShape);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Uses the same keys onCreate reads ("fileUri", "pathToImage", "smallEffectId", "listState",
     * "chosenImageTop", "chosenImageLeft"). An intent built back from these values with
     * "fromImageEffectPage" can therefore restore this page's scroll and shrink animation.
     * Subclasses append their own extras last.
     */
    protected Intent createIntentExtras(int top, int left, boolean unlocked, GridShape gridShape) {
        Intent intent = new Intent(this, getImageEffectActivityClass());
        intent.putExtra("fileUri", fileUri);
        intent.putExtra("pathToImage", pathToImage);

        int smallResourceId = gridShape.getSmallResourceId();
        int largeResourceId = gridShape.getLargeResourceId();
        intent.putExtra("largeEffectId", largeResourceId);
        intent.putExtra("smallEffectId", smallResourceId);
        intent.putExtra("isProBought", unlocked);
        // The grid's current scroll state is saved here and given back to initGridListView as
        // listState on return.
        intent.putExtra("listState", gridview.onSaveInstanceState());
        intent.putExtra("chosenImageTop", top);
        intent.putExtra("chosenImageLeft", left);
        addAdditionalIntentExtras(intent, gridShape);
        return intent;
    }

    protected abstract void addAdditionalIntentExtras(Intent intent, GridShape gridShape);

    /**
     * Back does not call super: it always ends in startGalleryBrowserActivity, with the end
     * animation only when the page finished loading.
     */
    @Override
    public void onBackPressed() {
        GAnalyticsHelper.trackEvent(this, GAnalyticsHelper.Category.ListPage,
                GAnalyticsHelper.Action.BackKeyOnDevice, "List page", null);
        if (pageLoadedProperly) {
            if (upgradeToProView != null) {
                upgradeToProView.cancelAndHide();
            }

            ListPageEndAnimator pageEndAnimator = new ListPageEndAnimator(createViewSizeHelper());
            pageEndAnimator.setMainLayout(findViewById(R.id.layout));
            pageEndAnimator.setAnimationEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    startGalleryBrowserActivity();
                }
            });
            pageEndAnimator.endPageAnimation();
        } else startGalleryBrowserActivity();
    }

    protected abstract ViewSizeHelper createViewSizeHelper();

    /**
     * Opens the subclass's gallery browser with no transition and finishes this activity.
     */
    protected void startGalleryBrowserActivity() {
        Intent intent = new Intent(this, getGalleryBrowserActivityClass());
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    protected abstract Class<? extends GalleryBrowserActivity> getGalleryBrowserActivityClass();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Tap guard shared between the grid click listener, which sets it, and onResume, which clears
     * it.
     */
    boolean itemIsChosen =false;
}
