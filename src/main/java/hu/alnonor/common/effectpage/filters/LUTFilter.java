package hu.alnonor.common.effectpage.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Maps every pixel through a colour lookup table image. A table holds an N x N x N colour cube as
 * sqrt(N) x sqrt(N) tiles of N x N pixels: blue picks the tile, red the column and green the row,
 * so a 512 px wide table has N = 64 and a 64 px one N = 16.
 */
public class LUTFilter implements Filter {

	private final Resources resources;
	private final int lutId;
	private final Table lut;
	private final Table smallLut;

	public LUTFilter(Resources resources, int lutId, int smallLutId) {
		this.resources = resources;
		this.lutId = lutId;
		this.lut = new Table(lutId);
		this.smallLut = new Table(smallLutId);
	}

	@Override
	public Bitmap applyFilterToBitmap(Bitmap bitmap) {
		return lut.apply(bitmap);
	}

	/**
	 * Same as applyFilterToBitmap through the small table, for the previews.
	 */
	@Override
	public Bitmap applySmallFilterToBitmap(Bitmap bitmap) {
		return smallLut.apply(bitmap);
	}

	@Override
	public void applyFilterToImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			imageView.setImageBitmap(applyFilterToBitmap(((BitmapDrawable) drawable).getBitmap()));
		}
	}

	@Override
	public String getReadableName() {
		// The name is the resource entry name of the full size table.
		return resources.getResourceEntryName(lutId);
	}

	private static int[] readPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/**
	 * Returns a new bitmap; each pixel keeps its alpha and takes its colour from the table.
	 */
	static Bitmap applyTable(Bitmap bitmap, int[] table, int tableWidth) {
		// The table is N*sqrt(N) pixels wide, so its width squared is N cubed: 512 * 512 = 262144,
		// whose cube root is 64. Rounding absorbs floating point error.
		int cubeSize = (int) Math.round(Math.cbrt((double) tableWidth * tableWidth));
		// For N = 64 this gives 8 tiles per row and 8 rows of tiles.
		int tilesPerRow = (int) Math.round(Math.sqrt(cubeSize));
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = readPixels(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int red = toCubeIndex((p >> 16) & 0xff, cubeSize);
			int green = toCubeIndex((p >> 8) & 0xff, cubeSize);
			int blue = toCubeIndex(p & 0xff, cubeSize);
			int x = (blue % tilesPerRow) * cubeSize + red;
			int y = (blue / tilesPerRow) * cubeSize + green;
			// Alpha always comes from the source pixel; the table's own alpha is dropped.
			pixels[i] = (p & 0xff000000) | (table[y * tableWidth + x] & 0x00ffffff);
		}
		Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		filtered.setPixels(pixels, 0, width, 0, 0, width, height);
		return filtered;
	}

	/**
	 * One lookup table, decoded when first used rather than when the filter is made, because the
	 * factory makes all filters at once.
	 */
	private class Table {
		private final int id;
		private int[] pixels;
		private int width;

		Table(int id) {
			this.id = id;
		}

		Bitmap apply(Bitmap bitmap) {
			// Decodes the table only once, even when several threads filter at once; the filtering
			// itself runs outside the lock.
			synchronized (this) {
				if (pixels == null) {
					// Tables are data, so they are decoded at their stored size, never density scaled.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap table = BitmapFactory.decodeResource(resources, id, options);
					width = table.getWidth();
					pixels = readPixels(table);
				}
			}
			return applyTable(bitmap, pixels, width);
		}
	}

	private static int toCubeIndex(int channel, int cubeSize) {
		// Rounds the channel to the nearest of N cube steps: with N = 64, 0 maps to 0, 128 to
		// (8064 + 127) / 255 = 32, and 255 to 63.
		return (channel * (cubeSize - 1) + 127) / 255;
	}
}
