/*
 * Builds the fixed catalogue of 82 background items once per factory instance and returns the same
 * list on later calls. Items 1 to 13 are free and items 14 to 82 carry the lock flag. Item 3 blurs
 * and item 4 pixelates the user's photo, and items 55 onward (indices 54 to 81) use the photo
 * effect. Every other item shows its own large drawable. BackgroundInitializerTask makes a new
 * factory each time it builds items, so the cached list is shared only through that one instance.
 */
package hu.talsano.instafullsize.background;

import hu.talsano.instafullsize.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundItemFactory {
	/**
	 * A package-visible cache: both a null list and an empty list cause a rebuild in
	 * getBackgroundItems.
	 */
	List<BackgroundItem> backgroundItems;

	public List<BackgroundItem> getBackgroundItems() {
		// The built list is kept in the field, so every later call returns the same list object
		// and the same item instances. setType or setLockFeature on an item is therefore seen by
		// every holder of this list.
		if (backgroundItems == null || backgroundItems.size() == 0) {
			backgroundItems = createBackgroundItems();
		}
		return backgroundItems;
	}

	public static BackgroundItem getDefaultItem() {
		// The small thumbnail drawable is used for both ids, so a NORMAL default decodes the
		// thumbnail as its large background. This item is not in the list and carries no lock.
		return new BackgroundItem(R.drawable.bg_small_01, R.drawable.bg_small_01);
	}

	private List<BackgroundItem> createBackgroundItems() {
		// This local list shadows the field; getBackgroundItems stores the result.
		List<BackgroundItem> backgroundItems = new ArrayList<BackgroundItem>();

		// List order is the pager order and the index that getItemAtPosition reads. Inserting or
		// reordering items shifts which items the type loop at the end reaches.
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_01, R.drawable.bg_640_01));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_02, R.drawable.bg_640_02));

		// Items 3 and 4 are built first so their type can be set before they join the list. BLUR
		// and PIXEL build the background from the user's bitmap, so these large drawables are
		// never decoded.
		BackgroundItem bgItem3 = new BackgroundItem(R.drawable.bg_small_03, R.drawable.bg_640_03);
		bgItem3.setType(BackgroundType.BLUR);

		BackgroundItem bgItem4 = new BackgroundItem(R.drawable.bg_small_04, R.drawable.bg_640_04);
		bgItem4.setType(BackgroundType.PIXEL);

		// Added after the first two items, these keep list indices 2 and 3.
		backgroundItems.add(bgItem3);
		backgroundItems.add(bgItem4);
		// Items 5 to 13 are free NORMAL items: they have no lock flag and keep the default type.
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_05, R.drawable.bg_640_05));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_06, R.drawable.bg_640_06));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_07, R.drawable.bg_640_07));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_08, R.drawable.bg_640_08));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_09, R.drawable.bg_640_09));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_10, R.drawable.bg_640_10));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_11, R.drawable.bg_640_11));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_12, R.drawable.bg_640_12));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_13, R.drawable.bg_640_13));

		// From here on, the third constructor argument marks each item as locked; items 14 to 82
		// all pass true.
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_14, R.drawable.bg_640_14, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_15, R.drawable.bg_640_15, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_16, R.drawable.bg_640_16, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_17, R.drawable.bg_640_17, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_18, R.drawable.bg_640_18, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_19, R.drawable.bg_640_19, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_20, R.drawable.bg_640_20, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_21, R.drawable.bg_640_21, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_22, R.drawable.bg_640_22, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_23, R.drawable.bg_640_23, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_24, R.drawable.bg_640_24, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_25, R.drawable.bg_640_25, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_26, R.drawable.bg_640_26, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_27, R.drawable.bg_640_27, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_28, R.drawable.bg_640_28, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_29, R.drawable.bg_640_29, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_30, R.drawable.bg_640_30, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_31, R.drawable.bg_640_31, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_32, R.drawable.bg_640_32, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_33, R.drawable.bg_640_33, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_34, R.drawable.bg_640_34, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_35, R.drawable.bg_640_35, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_36, R.drawable.bg_640_36, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_37, R.drawable.bg_640_37, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_38, R.drawable.bg_640_38, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_39, R.drawable.bg_640_39, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_40, R.drawable.bg_640_40, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_41, R.drawable.bg_640_41, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_42, R.drawable.bg_640_42, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_43, R.drawable.bg_640_43, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_44, R.drawable.bg_640_44, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_45, R.drawable.bg_640_45, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_46, R.drawable.bg_640_46, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_47, R.drawable.bg_640_47, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_48, R.drawable.bg_640_48, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_49, R.drawable.bg_640_49, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_50, R.drawable.bg_640_50, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_51, R.drawable.bg_640_51, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_52, R.drawable.bg_640_52, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_53, R.drawable.bg_640_53, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_54, R.drawable.bg_640_54, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_55, R.drawable.bg_640_55, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_56, R.drawable.bg_640_56, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_57, R.drawable.bg_640_57, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_58, R.drawable.bg_640_58, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_59, R.drawable.bg_640_59, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_60, R.drawable.bg_640_60, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_61, R.drawable.bg_640_61, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_62, R.drawable.bg_640_62, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_63, R.drawable.bg_640_63, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_64, R.drawable.bg_640_64, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_65, R.drawable.bg_640_65, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_66, R.drawable.bg_640_66, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_67, R.drawable.bg_640_67, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_68, R.drawable.bg_640_68, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_69, R.drawable.bg_640_69, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_70, R.drawable.bg_640_70, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_71, R.drawable.bg_640_71, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_72, R.drawable.bg_640_72, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_73, R.drawable.bg_640_73, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_74, R.drawable.bg_640_74, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_75, R.drawable.bg_640_75, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_76, R.drawable.bg_640_76, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_77, R.drawable.bg_640_77, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_78, R.drawable.bg_640_78, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_79, R.drawable.bg_640_79, true));
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_80, R.drawable.bg_640_80, true));

		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_81, R.drawable.bg_640_81, true));
		// This last entry sits at index 81, the upper end of the PHOTO_EFFECT range set below.
		backgroundItems.add(new BackgroundItem(R.drawable.bg_small_82, R.drawable.bg_640_82, true));

		// Index 54 is the 55th item, the one with number 55 in its drawable names. With 82 items,
		// the loop retypes indices 54 to 81, which is 28 items. BackgroundApplier blurs
		// PHOTO_EFFECT items exactly like BLUR, so their large drawables are never decoded.
		for (int i = 54; i < backgroundItems.size(); i++) {
			BackgroundItem item = backgroundItems.get(i);
			// Overwrites the NORMAL default set at construction; the lock flag is unchanged.
			item.setType(BackgroundType.PHOTO_EFFECT);
		}

		return backgroundItems;
	}
}
