/*
 * Plain serializable holder for one mode: a name, a colour string and a list of control-code
 * strings, all set through the constructor or setters and read back unchanged.
 */
package com.bm.sofa.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ModeBean implements Serializable {
	private String modeName;
	private String modeColor;
	/**
	 * The list is stored and returned by reference, so a caller that changes the list it passed in
	 * or got back also changes this bean.
	 */
	private ArrayList<String> modeControlCode;

	public ModeBean(String modeName, String modeColor, ArrayList<String> modeControlCode) {
		this.modeName = modeName;
		this.modeColor = modeColor;
		this.modeControlCode = modeControlCode;
	}

	public String getModeColor() {
		return modeColor;
	}

	public String getModeName() {
		return modeName;
	}


	public void setModeColor(String modeColor) {
		this.modeColor = modeColor;
	}


	public void setModeName(String modeName) {
		this.modeName = modeName;
	}


	public void setModeControlCode(ArrayList<String> modeControlCode) {
		this.modeControlCode = modeControlCode;
	}

	public ArrayList<String> getModeControlCode() {
		return modeControlCode;
	}

}
