package com.huawei.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * This class contains the common information needed by all launcher items.
 */
public class ItemInfo {
	/**
	 * This class stores the items rect in the grid 
	 */
	public class ItemDimension {
		public int mCellX;
		public int mCellY;
		public int mSpanX = 1;
		public int mSpanY = 1;
		
	}

	/**
	 * mType 3 means the icon lives in mBitmap and is stored as a blob in the "icon" column; for
	 * other types only the package and resource names are read and written.
	 */
	public class ItemIcon {
		public int mType = 0;
		public Drawable mBitmap; // Contains the icon, if present
		public String mPackage = null;
		public String mResource = null;
	}
	
	/**
	 * The id for this item.  This is the same id as found in the launcher.db database.
	 */
	public int mId;

	/**
	 * Defines the parent that holds this item.
	 */
	public int mContainer;

	/**
	 * The screen this item is located on.
	 */
	public int mScreen;

	/**
	 * The type of this item.
	 */
	public int mItemType;

	
	public ItemDimension mDimensions;
	
	public Integer mSortOrder = 0;
	
	public ItemIcon mIcon;
	
	/**
	 * The title for this item.  This is both the displayed title as the search title.
	 */
	public String mTitle = null;
	
	static final int NO_ID = -1;
	
	/**
	 * Constructor construction an ItemInfo object to be created by an inherited object
	 */
	public ItemInfo() {
		mDimensions = new ItemDimension();
		mIcon = new ItemIcon();
		mId = 0;
		mItemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
		mContainer = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		mScreen = 0;
		mTitle = null;
	}
	
	/**
	 * Copies only position, spans, screen, type and container. Id stays 0, title null, sort order
	 * 0, and the icon is a new empty ItemIcon.
	 */
	ItemInfo(ItemInfo info) {
		mDimensions = new ItemDimension();
		mIcon = new ItemIcon();
		mDimensions.mCellX = info.mDimensions.mCellX;
		mDimensions.mCellY = info.mDimensions.mCellY;
		mDimensions.mSpanX = info.mDimensions.mSpanX;
		mDimensions.mSpanY = info.mDimensions.mSpanY;
		mScreen = info.mScreen;
		mItemType = info.mItemType;
		mContainer = info.mContainer;
	}
	
	public View createDefaultView() {
		return null;
	}
	
	/**
	 * Initialise the properties of the item <code>BaseItem</code> by values in the specified <code>Cursor</code>
	 * @param c The cursor to read properties from
	 */
    public void fromCursor(Cursor c) {
        // Every column must exist, or getColumnIndexOrThrow throws and leaves the fields read so
        // far already assigned.
        int columnIndex; // Holding varaible to use when searching for columns

        /**
         * Get each column value and put the value in the correct property 
         */
        columnIndex = c.getColumnIndexOrThrow("_id");
        mId = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("itemType");
        mItemType = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("title");
        mTitle = c.getString(columnIndex);

        columnIndex = c.getColumnIndexOrThrow("container");
        mContainer = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("screen");
        mScreen = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("sortOrder");
        mSortOrder = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("cellX");
        mDimensions.mCellX = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("cellY");
        mDimensions.mCellY = c.getInt(columnIndex);

        columnIndex = c.getColumnIndexOrThrow("spanX");
        mDimensions.mSpanX = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("spanY");
        mDimensions.mSpanY = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("icon");
        // The blob is read before the icon type is known, but it is only decoded for type 3.
        byte[] iconData = c.getBlob(columnIndex);
       
        columnIndex = c.getColumnIndexOrThrow("iconType");
        mIcon.mType = c.getInt(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("iconPackage");
        mIcon.mPackage = c.getString(columnIndex);
        
        columnIndex = c.getColumnIndexOrThrow("iconResource");
        mIcon.mResource = c.getString(columnIndex);
        
        // Icon type 3 stores the icon as a bitmap blob
        if (this.mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_BITMAP) {
            // A null blob fails on iconData.length and is caught below. A blob that does not
            // decode gives a null bitmap. In both cases mBitmap is left unchanged.
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                if (bitmap != null) {
                	String debugString = "Item" + this.mId;
                	mIcon.mBitmap = new ThumbnailDrawable(bitmap, debugString);
                }
            } catch (Exception e) {
                Log.d("BaseItem", "Error creating BaseItem from cursor: " + e.getMessage());
            }
        }
        
    }
    
    

    public Drawable getIcon() {
    		return null;
    }

	/**
	 * Move this item from one Cell location to another.
	 */
	public void setCellInfo(CellLayout.CellInfo cell) {
		// Placing an item on a cell always puts it on the desktop, the same value the default
		// constructor uses.
		this.mContainer = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		this.mScreen = cell.screen;
		this.mDimensions.mCellX = cell.cellX;
		this.mDimensions.mCellY = cell.cellY;
		
		// A span of 0 keeps the current span. For example, cell spanX 0 on an item with spanX 2
		// leaves it at 2.
		if (cell.spanX != 0) mDimensions.mSpanX = cell.spanX;
		if (cell.spanY != 0) mDimensions.mSpanY = cell.spanY;
	}

 /* 
  * Determine the values for each data structure field
  */
	public void toContentValues(ContentValues values) {
		// mId is never written. "icon" is only added when the type is 3 and a bitmap exists, so
		// otherwise the column is absent from values.
		values.put("itemType", this.mItemType);
		values.put("title", mTitle);
		values.put("container", this.mContainer);
		values.put("screen", this.mScreen);
		values.put("sortOrder", this.mSortOrder);
		values.put("cellX", mDimensions.mCellX);
		values.put("cellY", mDimensions.mCellY);
		values.put("spanX", mDimensions.mSpanX);
		values.put("spanY", mDimensions.mSpanY);
		values.put("iconType", this.mIcon.mType);
		values.put("iconPackage", this.mIcon.mPackage);
		values.put("iconResource", this.mIcon.mResource);

	    if ((this.mIcon.mType == LauncherSettings.Favorites.ICON_TYPE_BITMAP) && (this.mIcon.mBitmap != null)) {
	        try {
	          // A bitmap that is not a ThumbnailDrawable throws here. The error is logged and
	          // "icon" is left out.
	          ThumbnailDrawable t = (ThumbnailDrawable)this.mIcon.mBitmap;
	          byte[] data = DrawableFunctions.DrawableToByteArray(t);
	          values.put("icon", data);
        } catch (Exception e) {
            Log.d("BaseItem", "Error converting BaseItem to contentvalues: " + e.getMessage());
        }
      }
	}
}
