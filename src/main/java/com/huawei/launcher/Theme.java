/*
 * Holds one launcher theme: its identity, a tree of element descriptors filled through
 * ThemeParser, and lookups that resolve colors and drawables by resource name. load reads the
 * theme package's configuration XML and hands it to ThemeParser.Parse with this theme, moving
 * mState from loading to loaded. getColor and getDrawable search the theme package first and fall
 * back to the launcher's own resources; colors are cached per name, while drawables are loaded
 * from Resources on each call. unload recycles the bitmaps of the drawables recorded in the
 * drawable cache and then empties it.
 */
package com.huawei.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class Theme {
    public String mName;
    public String mPackage;
    /**
     * Format identifier; load and getDrawable compare format strings, but both read them from
     * ThemeHandler.SELECTED_THEME rather than from this field of the instance.
     */
    public String mVersion = "";
    public Drawable mIcon;

    /**
     * The element trees start with default objects; load passes this theme to ThemeParser.Parse,
     * so what they hold afterwards depends on that parse.
     */
    public GeneralElement mGeneral = new GeneralElement();
    public GUIElement mGUI = new GUIElement();
    public GlobalElement mGlobal = new GlobalElement();
    public IconsElement mIcons = new IconsElement();
    public DeprecatedElement Deprecated = new DeprecatedElement();
    public WidgetsElement mWidgets = new WidgetsElement();
    /**
     * Lifecycle flag: load sets STATE_LOADING and then STATE_LOADED, and unload leaves it at
     * STATE_UNLOADING until load runs again.
     */
    public int mState = STATE_LOADING;
	
	/**
	 * Drawable cache keyed by resource name; unload finds its entries by walking
	 * mThemeDrawableNames, so a name stored here but missing from that list has its bitmap dropped
	 * without being recycled.
	 */
	private final SoftHashMap mThemeDrawables = new SoftHashMap();
	private final ArrayList<String> mThemeDrawableNames = new ArrayList<String>();
    /**
     * Per-name color cache filled by getColor, including the opaque black fallback for names found
     * nowhere, so a failed lookup is not retried; unload does not clear it.
     */
    private final HashMap<String, Integer> mThemeColors = new HashMap<String, Integer>();

    public final static int STATE_LOADING = 0;
    public final static int STATE_LOADED = 1;
    public final static int STATE_UNLOADING = 2;
	
    /**
     * Defaults: Author holds a placeholder text and the other fields hold empty strings.
     */
    public class GeneralElement {
        public String Author;
        public String URL;
        public String DonationURL;
        public String PreviewImage;

        public GeneralElement() {
            Author = "Not available";
            URL = "";
            DonationURL = "";
            PreviewImage = "";
        }
    }

    /**
     * Every nested descriptor is created up front, so callers can reach fields such as
     * Menu.MenuHandle.Title without null checks on the element objects.
     */
    public class GUIElement {
        public ThemeElement Toolbar;
        public ToolstripElement Toolstrip;
        public IndicatorElement Indicator;
        public MenuElement Menu;
        public GUIElement(){
            Toolbar = new ThemeElement();
            Toolstrip = new ToolstripElement();
            Indicator = new IndicatorElement();
            Menu = new MenuElement();
        }

        /**
         * ThemeElements starts empty and can take any number of extra entries, unlike the single
         * Delete slot.
         */
        public class ToolstripElement extends ThemeElement {
            public ThemeElement Delete;
            public LinkedList<ThemeElement> ThemeElements;
            public ToolstripElement(){
                Delete = new ThemeElement();
                ThemeElements = new LinkedList<ThemeElement>();
            }
        }

        public class MenuElement extends ThemeElement {
            public MenuHandleElement MenuHandle;
            public MenuElement(){
                MenuHandle = new MenuHandleElement();
            }

            public class MenuHandleElement extends ThemeElement {
                public ThemeElement Back;
                public ThemeElement Title;
                public ThemeElement Switch;

                public MenuHandleElement(){
                    Back = new ThemeElement();
                    Title = new ThemeElement();
                    Switch = new ThemeElement();
                }
            }
        }

        public class IndicatorElement extends ThemeElement{ }
    }

    /**
     * One descriptor per fixed icon slot, each allocated in the constructor so none of them is
     * null.
     */
    public class IconsElement {
        public ThemeElement Icon_Appearance,
                Icon_Applications,
                Icon_ControlPanel,
                Icon_DesktopSettings,
                Icon_MobileSettings,
                Icon_Search,
                Icon_SearchWidget,
                Icon_Shortcuts,
                Icon_ToolbarSettings,
                Icon_Widgets,
                Icon_Folder,
                Icon_FolderAdd,
                Icon_FolderOpen,
                Icon_FolderLive,
				Icon_ConversationCallMissed,
				Icon_ConversationCallIncoming,
				Icon_ConversationSMSIncoming,
				Icon_ConversationMMSIncoming;

        public IconsElement(){
            Icon_Appearance = new ThemeElement();
            Icon_Applications = new ThemeElement();
            Icon_ControlPanel = new ThemeElement();
            Icon_DesktopSettings = new ThemeElement();
            Icon_MobileSettings = new ThemeElement();
            Icon_Search = new ThemeElement();
            Icon_SearchWidget = new ThemeElement();
            Icon_Shortcuts = new ThemeElement();
            Icon_ToolbarSettings = new ThemeElement();
            Icon_Widgets = new ThemeElement();
            Icon_Folder = new ThemeElement();
            Icon_FolderAdd = new ThemeElement();
            Icon_FolderOpen = new ThemeElement();
            Icon_FolderLive = new ThemeElement();
			Icon_ConversationCallMissed = new ThemeElement();
			Icon_ConversationCallIncoming = new ThemeElement();
			Icon_ConversationSMSIncoming = new ThemeElement();
			Icon_ConversationMMSIncoming = new ThemeElement();
        }
    }

    public class GlobalElement {
        public ThemeElement Button;
        public FolderElement Folder;
        public DesktopShortcutElement DesktopShortcut;
        public ThemeElement ListItem;
        public ThemeElement ListItemDescription;
        public ThemeElement GridItem;
        public GlobalElement(){
            Button = new ThemeElement();
            Folder = new FolderElement();
            DesktopShortcut = new DesktopShortcutElement();
            ListItem = new ThemeElement();
            ListItemDescription = new ThemeElement();
            GridItem = new ThemeElement();

        }

        public class FolderElement {
            public ThemeElement FolderTitle;
            public ThemeElement FolderContent;
            public FolderElement(){
                FolderTitle = new ThemeElement();
                FolderContent = new ThemeElement();
            }
        }

        public class DesktopShortcutElement extends ThemeElement{
            public ThemeElement Bubble;
            public DesktopShortcutElement(){
                Bubble = new ThemeElement();
            }
        }
    }

    public class DeprecatedElement {
        public ThemeElement ToolbarAdd,
                ToolbarMMS,
                ToolbarBrowser,
                ToolbarCall,
                ToolbarContacts,
                ToolbarDelete,
                ToolbarSettings,
                ToolbarSMS,
                ToolbarGrip;
        public DeprecatedElement(){
            ToolbarAdd = new ThemeElement();
            ToolbarMMS = new ThemeElement();
            ToolbarBrowser = new ThemeElement();
            ToolbarCall = new ThemeElement();
            ToolbarContacts = new ThemeElement();
            ToolbarDelete = new ThemeElement();
            ToolbarSettings = new ThemeElement();
            ToolbarSMS = new ThemeElement();
            ToolbarGrip = new ThemeElement();
        }
    }

    /**
     * Search and analog clock widgets carry nested sub-elements (text box with placeholder, button
     * with icon, dial and hands); app dock and conversations are plain descriptors.
     */
    public class WidgetsElement{
        public WidgetSearchElement WidgetSearch;
        public WidgetAnalogClockElement WidgetAnalogClock;
        public ThemeElement WidgetAppDock,
                WidgetConversations;
            public WidgetsElement(){
                WidgetSearch = new WidgetSearchElement();
                WidgetAnalogClock = new WidgetAnalogClockElement();
                WidgetAppDock = new ThemeElement();
                WidgetConversations = new ThemeElement();
            }

        public class WidgetSearchElement extends ThemeElement {
            public TextBoxElement TextBox;
            public ButtonElement Button;

            public WidgetSearchElement(){
                TextBox = new TextBoxElement();
                Button = new ButtonElement();
            }

            public class TextBoxElement extends ThemeElement{
                public ThemeElement Placeholder;

                public TextBoxElement(){
                    Placeholder = new ThemeElement();
                }
            }

            public class ButtonElement extends ThemeElement{
                public ThemeElement Icon;

                public ButtonElement(){
                    Icon = new ThemeElement();
                }
            }
        }

        public class WidgetAnalogClockElement extends ThemeElement{
            public ThemeElement Dial,
                    Hour,
                    Minute;
            public WidgetAnalogClockElement(){
                Dial = new ThemeElement();
                Hour = new ThemeElement();
                Minute = new ThemeElement();
            }
        }
    }

    /**
     * mIcon stays null and mVersion empty; nothing is read from the package until load is called.
     */
    public Theme(String name, String package_name) {
        mName = name;
        mPackage = package_name;
        mIcon = null;
    }

    /**
     * Resolves a color resource by name: the cache first, then the theme package, then the
     * launcher's own package, and opaque black (0xff000000) when both fail. Each outcome,
     * including the black fallback, is stored in mThemeColors, so later calls for the same name
     * return it without touching PackageManager.
     */
    @SuppressWarnings("unchecked")
    public int getColor(String name, Context context) {
		int themeColor = 0xff000000;
        if (mThemeColors.containsKey(name)) {
            themeColor = mThemeColors.get(name);
        } else {
			PackageManager pm = context.getPackageManager();
			themeColor = 0xff000000;
			try {
				Resources resources = pm.getResourcesForApplication(mPackage);
				
				// getIdentifier returns 0 for a missing name and getColor(0) throws
				// Resources.NotFoundException, so a color the theme lacks lands in the catch below
				// instead of producing a value.
				int id = resources.getIdentifier(name, "color", mPackage);
				themeColor = resources.getColor(id);
				mThemeColors.put(name, themeColor);
			}catch (Exception e) {
				// Second chance: the same name looked up in the launcher's own resources through
				// the caller's context.
				try {
					int id = context.getResources().getIdentifier(name, "color", "com.huawei.launcher");
					themeColor = context.getResources().getColor(id);
					mThemeColors.put(name, themeColor);
				} catch (Exception ene) {
					// Black is cached here so the two failing lookups are not repeated on every
					// call for this name.
					mThemeColors.put(name, themeColor);
				}
    	    }
        }

        return themeColor;
    }

    /**
     * Convenience overload that passes true for cacheDrawable.
     */
    public Drawable getDrawable(String name, Context context) {
        return getDrawable(name, context, true);
    }

    /**
     * Resolves a drawable by name and returns the first hit: the theme package under the given
     * name; for three theme formats, a substitute name such as dock_bg for toolbar; and finally
     * the launcher's own drawable of that name. Returns null when every step fails. A new Drawable
     * is loaded from Resources on each call, and the result does not depend on cacheDrawable.
     */
    @SuppressWarnings("unchecked")
    public Drawable getDrawable(String name, Context context, Boolean cacheDrawable) {
    	Drawable themeDrawable = null;
    	Boolean isNewIcon = false;
        
    	if (mThemeDrawables.get(name) != null) {
			isNewIcon = false;
    	}

    	// Obtaining drawable from package
        PackageManager pm = context.getPackageManager();
        Resources resources;
        int id;
    	
    	try {
    		resources = pm.getResourcesForApplication(mPackage);
    		id = resources.getIdentifier(name, "drawable", mPackage);
    		// A zero id means the theme has no drawable of this name, so the code moves on to the
    		// substitute and launcher lookups instead of loading resource 0.
    		if (id != 0){
    			themeDrawable = resources.getDrawable(id);
    			return themeDrawable;
    		}
    	} catch (Exception e) {
    	}
   		// Substitutes apply only when the globally selected theme's format is one of these three
   		// identifiers; the check reads ThemeHandler.SELECTED_THEME, not this instance's mVersion.
   		if ((name != null) &&
    		(ThemeHandler.SELECTED_THEME.mVersion.equals("mobi.bbase.ahome.THEME") ||
    		ThemeHandler.SELECTED_THEME.mVersion.equals("com.betterandroid.launcher2.skins") ||
    		ThemeHandler.SELECTED_THEME.mVersion.equals("com.huawei.launcher.THEME.3"))){

   			String defaultIconName = "";

			// Pressed and landscape variants map to the same substitute as their base name, e.g.
			// toolbar_sms and toolbar_sms_pressed, and toolbar_mms as well, all map to the same
			// conversation list name; names not listed leave defaultIconName at its initial value.
			if (name.equals("toolbar") || name.equals("toolbar_landscape")) {
				defaultIconName = "dock_bg";
			} else if (name.equals("toolbar_add") || name.equals("toolbar_add_pressed")) {
				defaultIconName = "app_drawer";
			} else if (name.equals("toolbar_call") || name.equals("toolbar_call_pressed")) {
				defaultIconName = "com_android_contacts_com_android_contacts_dialtactsactivity";
			} else if (name.equals("toolbar_grip_up") || name.equals("toolbar_grip")) {
				defaultIconName = "icon";
			} else if (name.equals("toolbar_browser") || name.equals("toolbar_browser_pressed")) {
				defaultIconName = "com_android_browser_com_android_browser_browseractivity";
				
			} else if (name.equals("toolbar_contacts") || name.equals("toolbar_contacts_pressed")) {
				defaultIconName = "com_android_contacts_com_android_contacts_dialtactscontactsentryactivity";
				
			} else if (name.equals("toolbar_settings") || name.equals("toolbar_settings_pressed")) {
				defaultIconName = "com_android_settings_com_android_settings_settings";
				
			} else if (name.equals("toolbar_sms") || name.equals("toolbar_sms_pressed")) {
				defaultIconName = "com_android_mms_com_android_mms_ui_conversationlist";
				
			} else if (name.equals("toolbar_mms") || name.equals("toolbar_mms_pressed")) {
				defaultIconName = "com_android_mms_com_android_mms_ui_conversationlist";
			}
   			
	    	// The substitute is tried in the theme package; only when that lookup throws, rather
	    	// than merely finding id 0, is IconHandler asked for an icon under the substitute
	    	// name.
	    	try {
	    		resources = pm.getResourcesForApplication(mPackage);
	    		id = resources.getIdentifier(defaultIconName, "drawable", mPackage);
	    		if (id != 0){
	    			themeDrawable = resources.getDrawable(id);
	    			return themeDrawable;
	    		}
	    	} catch (Exception e) {
	    		themeDrawable = IconHandler.getIcon(defaultIconName);
	    		if (themeDrawable != null) return themeDrawable;
	    	}
		}
		// Fall back to the launcher's own drawable
		if (themeDrawable == null) {
	    	// Last resort: the id is resolved through the caller's context resources and the
	    	// drawable is loaded from the launcher package's resources; any exception yields null.
	    	try {
	    		resources = pm.getResourcesForApplication("com.huawei.launcher");
	    		id = context.getResources().getIdentifier(name, "drawable", "com.huawei.launcher");
	    		themeDrawable = resources.getDrawable(id);
	    	} catch (Exception e) {
	    		themeDrawable = null;
	    	}
		}

        return themeDrawable;
    }

    /**
     * Reads the theme's configuration XML and hands it to ThemeParser.Parse along with this theme.
     * The selected theme's format picks the file: themev3 for the v3 identifier (compared ignoring
     * case), theme for anything else. mState ends at STATE_LOADED even when the v3 parse failed.
     */
    @SuppressWarnings("unchecked")
    public void load(Context context) {
    	mState = STATE_LOADING;

    	if (ThemeHandler.SELECTED_THEME.mVersion.equalsIgnoreCase("com.huawei.launcher.THEME.3")) {
    		// Load theme config file (v3)
    		try {
    			PackageManager pm = context.getPackageManager(); 
    			Resources resources = pm.getResourcesForApplication(mPackage);
    	        // A missing XML resource gives id 0 and getXml then throws; the empty catch
    	        // absorbs it, leaving a v3 theme with its default element values.
    	        int id = resources.getIdentifier("themev3", "xml", mPackage);
    	    	XmlResourceParser parser = pm.getResourcesForApplication(mPackage).getXml(id); 
    	        ThemeParser.Parse(parser ,this);
    		} catch (Exception e) {
    		}
    	}
    	else	// Load theme config file (v1)
    	{
    		try {
    			PackageManager pm = context.getPackageManager(); 
    			Resources resources = pm.getResourcesForApplication(mPackage);
    	        int id = resources.getIdentifier("theme", "xml", mPackage); 
    	    	XmlResourceParser parser = pm.getResourcesForApplication(mPackage).getXml(id); 
    	        ThemeParser.Parse(parser ,this);
    		} catch (Exception e) {
    			// Fall back to the bundled default theme
            	XmlResourceParser parser = context.getResources().getXml(R.xml.themev1);
                // A v1 theme whose own XML cannot be read or parsed is parsed from the launcher's
                // bundled themev1 instead; an exception thrown here is not caught and leaves load
                // with mState still STATE_LOADING.
                ThemeParser.Parse(parser ,this);
    		}
    	}
    	mState = STATE_LOADED;
    }
    
    /**
     * Calls removeCallbacks on the drawable cache; unload runs it before recycling any bitmaps.
     */
    public void unbind() {
		mThemeDrawables.removeCallbacks();
    }
    
    /**
     * Tears the theme down: marks it unloading, unbinds the cache, recycles the bitmap of every
     * cached BitmapDrawable listed in mThemeDrawableNames, then empties both collections and
     * requests garbage collection. Drawables taken from the cache must not be drawn afterwards,
     * because their bitmaps are recycled.
     */
    public void unload() {
        mState = STATE_UNLOADING;
        unbind();
		Iterator<String> i = mThemeDrawableNames.iterator();
        while (i.hasNext()) {
        	String name = i.next();
           	// Names whose cache entry is gone return null and are skipped; only entries still
           	// present are removed and possibly recycled.
           	Drawable d = (Drawable) mThemeDrawables.get(name);
        	if (d != null) {
        		d = (Drawable) mThemeDrawables.remove(name);
	            // Only BitmapDrawable bitmaps are recycled; other drawable types are just removed
	            // from the cache.
	            if (d instanceof BitmapDrawable) {
	                   Bitmap b = ((BitmapDrawable)d).getBitmap();
	                   b.recycle();
	            }
        	} 
        }
        mThemeDrawables.clear();
        mThemeDrawableNames.clear();
    	// The gc, runFinalization, gc sequence lets finalizers of the released objects run between
    	// two collection requests; System.gc is only a request to the runtime.
    	System.gc();
    	System.runFinalization();
    	System.gc();
    }
}
