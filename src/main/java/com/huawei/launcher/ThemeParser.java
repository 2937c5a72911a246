/*
 * Reads a theme's XML description with a pull parser and copies its attributes into the fields of
 * a Theme. Parse walks the events to the end of the document and, for each start tag, picks a
 * target ThemeElement by tag name and hands it to parseElement, which copies up to ten known
 * attributes into that element. The general tag is handled inline and fills the Theme's general
 * details instead. A generic themeelement tag is built fresh and attached to the toolstrip list
 * when the last other tag seen was a toolstrip one. The parser is closed at the end, whether
 * parsing finished or failed.
 */
package com.huawei.launcher;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeParser
{

/**
 * The parser may already be positioned; reading starts from its current event. Only start tags are
 * acted on.
 */
public static void Parse(XmlResourceParser parser, Theme themeResult)
{
try {
// Name of the last start tag other than themeelement; end tags never reset it, so it holds even
// after that tag closes.
String parentToolstrip = "";

int cTagId = parser.getEventType();
String cTag;

while( cTagId != XmlPullParser.END_DOCUMENT )
{

switch(cTagId)
{
case XmlPullParser.START_TAG:
// Lowercased here, so tag names match regardless of case.
cTag = parser.getName().toLowerCase();

if(cTag.equalsIgnoreCase("general"))
{
// Parse values
int count = parser.getAttributeCount();

for(int i=0;i<count;i++)
{
String aName = parser.getAttributeName(i).toLowerCase();

if(aName.equals("author"))
{
// Attribute names are lowercased and unknown ones ignored; if a name repeats, the later value
// wins.
themeResult.mGeneral.Author = parser.getAttributeValue(i);
}
else
if(aName.equals("url"))
{
themeResult.mGeneral.URL = parser.getAttributeValue(i);
}
else
if(aName.equals("donation-url"))
{
themeResult.mGeneral.DonationURL = parser.getAttributeValue(i);
}
else
if(aName.equals("preview-image"))
{
themeResult.mGeneral.PreviewImage = parser.getAttributeValue(i);
}
}
}
else
if(cTag.equals("toolbar"))
parseElement(parser,themeResult.mGUI.Toolbar);
else
if(cTag.equals("indicator"))
parseElement(parser,themeResult.mGUI.Indicator);
else
if(cTag.equals("menu"))
parseElement(parser,themeResult.mGUI.Menu);
else
if(cTag.equals("menu-handle"))
parseElement(parser,themeResult.mGUI.Menu.MenuHandle);
else
if(cTag.equals("menu-handle-back"))
parseElement(parser,themeResult.mGUI.Menu.MenuHandle.Back);
else
if(cTag.equals("menu-handle-title"))
parseElement(parser,themeResult.mGUI.Menu.MenuHandle.Title);
else
if(cTag.equals("menu-handle-switch"))
parseElement(parser,themeResult.mGUI.Menu.MenuHandle.Switch);
else
if(cTag.equals("button"))
parseElement(parser,themeResult.mGlobal.Button);
else
if(cTag.equals("folder-title"))
parseElement(parser,themeResult.mGlobal.Folder.FolderTitle);
else
if(cTag.equals("folder-content"))
parseElement(parser,themeResult.mGlobal.Folder.FolderContent);
else
if(cTag.equals("desktop-shortcut"))
parseElement(parser,themeResult.mGlobal.DesktopShortcut);
else
if(cTag.equals("desktop-shortcut-bubble"))
parseElement(parser,themeResult.mGlobal.DesktopShortcut.Bubble);
else
if(cTag.equals("list-item"))
parseElement(parser,themeResult.mGlobal.ListItem);
else
if(cTag.equals("list-item-description"))
parseElement(parser,themeResult.mGlobal.ListItemDescription);
else
if(cTag.equals("grid-item"))
parseElement(parser,themeResult.mGlobal.GridItem);
else
if(cTag.equals("icon-appearance"))
parseElement(parser,themeResult.mIcons.Icon_Appearance);
else
if(cTag.equals("icon-applications"))
parseElement(parser,themeResult.mIcons.Icon_Applications);
else
if(cTag.equals("icon-controlpanel"))
parseElement(parser,themeResult.mIcons.Icon_ControlPanel);
else
if(cTag.equals("icon-desktopsettings"))
parseElement(parser,themeResult.mIcons.Icon_DesktopSettings);
else
if(cTag.equals("icon-mobilesettings"))
parseElement(parser,themeResult.mIcons.Icon_MobileSettings);
else
if(cTag.equals("icon-search"))
parseElement(parser,themeResult.mIcons.Icon_Search);
else
if(cTag.equals("icon-searchwidget"))
parseElement(parser,themeResult.mIcons.Icon_SearchWidget);
else
if(cTag.equals("icon-shortcuts"))
parseElement(parser,themeResult.mIcons.Icon_Shortcuts);
else
if(cTag.equals("icon-toolbarsettings"))
parseElement(parser,themeResult.mIcons.Icon_ToolbarSettings);
else
if(cTag.equals("icon-widgets"))
parseElement(parser,themeResult.mIcons.Icon_Widgets);
else
if(cTag.equals("icon-folder"))
parseElement(parser,themeResult.mIcons.Icon_Folder);
else
if(cTag.equals("icon-folderadd"))
parseElement(parser,themeResult.mIcons.Icon_FolderAdd);
else
if(cTag.equals("icon-folderopen"))
parseElement(parser,themeResult.mIcons.Icon_FolderOpen);
else
if(cTag.equals("icon-folderlive"))
parseElement(parser,themeResult.mIcons.Icon_FolderLive);
else
if(cTag.equals("icon-conversation-call-missed"))
parseElement(parser,themeResult.mIcons.Icon_ConversationCallMissed);
else
if(cTag.equals("icon-conversation-call-incoming"))
parseElement(parser,themeResult.mIcons.Icon_ConversationCallIncoming);
else
if(cTag.equals("icon-conversation-sms-incoming"))
parseElement(parser,themeResult.mIcons.Icon_ConversationSMSIncoming);
else
if(cTag.equals("icon-conversation-mms-incoming"))
parseElement(parser,themeResult.mIcons.Icon_ConversationMMSIncoming);
else
if(cTag.equals("widget-analogclock-dial"))
parseElement(parser,themeResult.mWidgets.WidgetAnalogClock.Dial);
else
if(cTag.equals("widget-analogclock-hour"))
parseElement(parser,themeResult.mWidgets.WidgetAnalogClock.Hour);
else
if(cTag.equals("widget-analogclock-minute"))
parseElement(parser,themeResult.mWidgets.WidgetAnalogClock.Minute);
else
if(cTag.equals("widget-search"))
parseElement(parser,themeResult.mWidgets.WidgetSearch);
else
if(cTag.equals("widget-search-text"))
parseElement(parser,themeResult.mWidgets.WidgetSearch.TextBox);
else
if(cTag.equals("widget-search-text-placeholder"))
parseElement(parser,themeResult.mWidgets.WidgetSearch.TextBox.Placeholder);
else
if(cTag.equals("widget-search-button"))
parseElement(parser,themeResult.mWidgets.WidgetSearch.Button);
else
if(cTag.equals("widget-search-button-icon"))
parseElement(parser,themeResult.mWidgets.WidgetSearch.Button.Icon);
else
if(cTag.equals("widget-appdock"))
parseElement(parser,themeResult.mWidgets.WidgetAppDock);
else
if(cTag.equals("widget-conversations"))
parseElement(parser,themeResult.mWidgets.WidgetConversations);
else
if(cTag.equals("toolbar-browser"))
parseElement(parser,themeResult.Deprecated.ToolbarBrowser);
else
if(cTag.equals("toolbar-call"))
parseElement(parser,themeResult.Deprecated.ToolbarCall);
else
if(cTag.equals("toolbar-contacts"))
parseElement(parser,themeResult.Deprecated.ToolbarContacts);
else
if(cTag.equals("toolbar-delete"))
parseElement(parser,themeResult.Deprecated.ToolbarDelete);
else
if(cTag.equals("toolbar-settings"))
parseElement(parser,themeResult.Deprecated.ToolbarSettings);
else
if(cTag.equals("toolbar-sms"))
parseElement(parser,themeResult.Deprecated.ToolbarSMS);
else
if(cTag.equals("toolbar-grip"))
parseElement(parser,themeResult.Deprecated.ToolbarGrip);
else
if(cTag.equals("toolstrip"))
parseElement(parser,themeResult.mGUI.Toolstrip);
else
if(cTag.equals("toolstrip-delete"))
parseElement(parser,themeResult.mGUI.Toolstrip.Delete);
else
if(cTag.equals("themeelement"))
{
// Each themeelement tag gets its own new element rather than reusing a field of the Theme.
ThemeElement cElement = new ThemeElement();
// Example: toolstrip, then two themeelement tags gives two entries in the toolstrip list, since
// themeelement does not change the remembered parent. After toolbar, the element is parsed and
// then dropped. After toolstrip-delete it is kept, because that name also contains toolstrip.
parseElement(parser,cElement);

// generic elements are attached to the last parent tag seen
if(parentToolstrip.contains("toolstrip"))
themeResult.mGUI.Toolstrip.ThemeElements.add(cElement);
// TODO someone switch this to HashMap and resolve children/parents pairs
}

// Leaving themeelement out lets a run of them share the same parent.
if(!cTag.equals("themeelement"))	parentToolstrip = cTag;
break;
}

// Moves to the next event and returns its type, which ends the loop at END_DOCUMENT.
cTagId = parser.next();
}
parser.close();
} catch (XmlPullParserException xmlpe) {
// Fields filled before the malformed part stay set in themeResult.
Log.e("Launcher", "Ill-formatted theme.xml file");
parser.close();
} catch (IOException ioe) {
// As with malformed XML, the Theme keeps whatever was read before the failure.
Log.e("Launcher", "Unable to read theme.xml file");
parser.close();
}

}

/**
 * Reads only the attributes of the parser's current tag. Names are lowercased, values are kept as
 * written, and unknown names are ignored. An attribute that is absent leaves that field unchanged,
 * so when the same tag appears twice the later one overrides only the attributes it sets.
 */
public static void parseElement(XmlResourceParser contents, ThemeElement targetElement)
{
// Parse values
int count = contents.getAttributeCount();

for(int i=0;i<count;i++)
{
String aName = contents.getAttributeName(i).toLowerCase();
String aValue = contents.getAttributeValue(i);

if(aName.equals("drawable-normal"))
targetElement.DrawableNormal = aValue;
else
if(aName.equals("drawable-focused"))
targetElement.DrawableFocused = aValue;
else
if(aName.equals("drawable-pressed"))
targetElement.DrawablePressed = aValue;
else
if(aName.equals("drawable-landscape-normal"))
targetElement.DrawableLandscapeNormal = aValue;
else
if(aName.equals("drawable-landscape-focused"))
targetElement.DrawableLandscapeFocused = aValue;
else
if(aName.equals("drawable-landscape-pressed"))
targetElement.DrawableLandscapePressed = aValue;
else
if(aName.equals("color-normal"))
targetElement.ColorNormal = aValue;
else
if(aName.equals("color-focused"))
targetElement.ColorFocused = aValue;
else
if(aName.equals("color-pressed"))
targetElement.ColorPressed = aValue;
else
if(aName.equals("type"))
targetElement.Type = aValue;
}
}

}
