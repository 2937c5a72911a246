package com.huawei.launcher.totem.paintlib.state;

import com.huawei.launcher.totem.paintlib.PaintServer;

/**
 * 
 * Define painting erase state for the application
 * 
 */
public class EraseState extends PenState {
	public static final String TAG = "EraseState";

	public EraseState(PaintServer aServer) {
		super(aServer);
	}

	/**
	 * Called from the BaseState constructor. It replaces the action 2 passed by PenState with 3.
	 */
	public void preConstructor() {
		mAction = 3;
	}

}
