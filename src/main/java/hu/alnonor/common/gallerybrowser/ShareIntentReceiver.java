/*
 * Base activity that takes an image shared through ACTION_SEND, prepares bitmaps from it and
 * passes it on to an activity a subclass names. After layout the screen size is stored in
 * Constants and the incoming intent is examined. For an image type the shared URI is resolved to a
 * path, decoded, blurred, stored in BitmapHolder in several sizes and forwarded in extras, after
 * which this activity finishes. Intents of any other kind are ignored and the activity stays open.
 */
package hu.alnonor.common.gallerybrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import hu.alnonor.common.BitmapHolder;
import hu.alnonor.common.R;
import hu.alnonor.common.util.Constants;
import hu.alnonor.common.util.GAnalyticsHelper;
import hu.alnonor.common.util.image.BitmapParams;
import hu.alnonor.common.util.image.BitmapUtil;
import hu.alnonor.common.util.image.ImageBlurer;

public abstract class ShareIntentReceiver extends Activity{

	protected Uri imageUri;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallerybrowserlayout);
        
        setupScreenWidthHeight();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GAnalyticsHelper.activityStart(this);
	}
	
	protected void setupScreenWidthHeight(){
		final View view = findViewById(R.id.size_matcher);
        // Posted so size_matcher has been laid out; read directly in onCreate its size would still
        // be zero.
        view.post( new Runnable() {
        	@Override
            public void run() {
                Constants.setScreenWidth(view.getWidth());
                Constants.setScreenHeight(view.getHeight());
                
                Intent intent = getIntent();
            	String action = intent.getAction();
            	String type = intent.getType();
            	 
            	if (Intent.ACTION_SEND.equals(action) && type != null) {
            	    if (type.startsWith("image/")) {
            	        handleSendImage(intent); 
            	    }
            	}
            }
        });
	}
	
	private void handleSendImage(Intent intent) {
	    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String pathToImage;
			try {
				// If resolving the path throws, the URI's own path is used instead.
				pathToImage = ExternalMediaHelper.getPath(imageUri, this, getContentResolver(),"temp");
			} catch (Exception e) {
				pathToImage = imageUri.getPath();
			}
			
			Bitmap thumbImage = BitmapUtil.decodeFile(pathToImage,new BitmapFactory.Options(), (int)Constants.getImageEffectPageSize());
			
			ImageBlurer imageBlurer = new ImageBlurer(thumbImage);
			try {
				// If blurring throws, no blurred bitmap is stored and the hand-off still proceeds.
				BitmapHolder.setBlurredBitmap(imageBlurer.call());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			startNextActivityWithChosenImage(pathToImage, thumbImage);
	    }
	}
	
	private void startNextActivityWithChosenImage(String pathToImage, Bitmap chosenBitmap) {
		Intent intent = createNextIntent(pathToImage, chosenBitmap);  
        startActivity(intent);
        // No transition animation, and finish removes this activity from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
	
	protected Intent createNextIntent(String pathToImage, Bitmap chosenBitmap) {
		Intent intent = new Intent(this, getNextActivityClass());
		intent.putExtra("squareImage", isSquareImage(pathToImage));
		// The bitmaps go into BitmapHolder rather than into the intent.
		savechosenBitmap(chosenBitmap);
		intent.putExtra("fileUri", imageUri);
		intent.putExtra("pathToImage", pathToImage);
		return intent;
	}

	protected boolean isSquareImage(String pathToImage) {
		// Default for subclasses that do not inspect the image.
		return true;
	}
	
	protected void savechosenBitmap(Bitmap chosenBitmap){
    	if(chosenBitmap != null){
    		BitmapParams chosenBitmapParams = new BitmapParams();
    		chosenBitmapParams.setHeight(chosenBitmap.getHeight());
    		chosenBitmapParams.setWidth(chosenBitmap.getWidth());
    		// smallBitmap is stored uncropped; only the extra small bitmap is cut from its centre
    		// square and scaled to equal sides of the extra small size.
    		BitmapParams newParams = Constants.calculateWidthAndHeightForSize(chosenBitmapParams, Constants.ImageSize.SMALL);
    		Bitmap smallBitmap = Bitmap.createScaledBitmap(chosenBitmap, (int)newParams.getWidth(), (int)newParams.getHeight(), true);
    		
    		chosenBitmap = BitmapUtil.cropCenterSquare(smallBitmap);
    		Bitmap extraSmallBitmap = Bitmap.createScaledBitmap(chosenBitmap, Constants.getExtraSmallImageSize(), Constants.getExtraSmallImageSize(), true);
    		BitmapHolder.setSmallBitmap(smallBitmap);
    		BitmapHolder.setExtraSmallBitmap(extraSmallBitmap);
		}
    }
	
	/**
	 * Subclasses name the activity that receives the shared image.
	 */
	protected abstract Class<? extends Activity> getNextActivityClass();
}
