package hu.talsano.instafullsize.background;

/**
 * Pixelation: every blockSize x blockSize block takes the average colour of its pixels. A block
 * size below 1 leaves the pixels as they are.
 */
public class BlockFilter {

	private final int blockSize;

	public BlockFilter(int blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * Works in place on the row-major pixel array and returns it.
	 */
	public int[] filter(int[] pixels, int width, int height) {
		if (blockSize < 1) {
			return pixels;
		}
		for (int top = 0; top < height; top += blockSize) {
			// Blocks at the bottom and right edges may be smaller than blockSize.
			int bottom = Math.min(top + blockSize, height);
			for (int left = 0; left < width; left += blockSize) {
				int right = Math.min(left + blockSize, width);
				// Long sums leave room for very large blocks without overflow.
				long a = 0, r = 0, g = 0, b = 0;
				for (int y = top; y < bottom; y++) {
					for (int x = left; x < right; x++) {
						int p = pixels[y * width + x];
						// The unsigned shift keeps alpha in 0..255 instead of sign extending it.
						a += p >>> 24;
						r += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
					}
				}
				// Edge blocks average only their own pixels: a width of 10 with blockSize 4 leaves
				// a last block 2 columns wide.
				int count = (bottom - top) * (right - left);
				// Each channel's average is rounded down.
				int average = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
				for (int y = top; y < bottom; y++) {
					for (int x = left; x < right; x++) {
						pixels[y * width + x] = average;
					}
				}
			}
		}
		return pixels;
	}
}
