/*
 * Describes a 4 by 4 launcher widget named ConversationWidget, with that name as its title and
 * conversation_chat as its icon.
 */
package com.huawei.launcher;

public class ConversationWidget extends LauncherWidgetInfo {

    public ConversationWidget() {
        mWidgetName = "ConversationWidget";

        mWidgetIcon = R.drawable.conversation_chat;

        mTitle = mWidgetName;
        mDimensions.mSpanX = 4;
        mDimensions.mSpanY = 4;

        mWidgetLabel = this.getLabel();
    }

}
