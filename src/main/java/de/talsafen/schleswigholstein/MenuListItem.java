/*
 * Holds one menu entry's type, link and title. The title-only constructor leaves the type at -1
 * and the link at null, which makes a display-only entry.
 */
package de.talsafen.schleswigholstein;

public class MenuListItem {
	private int appmenutype = -1;
	private String appmenulink = null;
	private String appmenutitle;
	
	public MenuListItem(String appmenutitle) {
		this.appmenutitle = appmenutitle;
	}

	public MenuListItem(int appmenutype, String appmenulink, String appmenutitle) {
		this.appmenutype = appmenutype;
		this.appmenulink = appmenulink;
		this.appmenutitle = appmenutitle;
	}
	
	public int getAppmenutype() {
		return appmenutype;
	}
	public void setAppmenutype(int appmenutype) {
		this.appmenutype = appmenutype;
	}
	public String getAppmenulink() {
		return appmenulink;
	}
	public void setAppmenulink(String appmenulink) {
		this.appmenulink = appmenulink;
	}
	public String getAppmenutitle() {
		return appmenutitle;
	}
	public void setAppmenutitle(String appmenutitle) {
		this.appmenutitle = appmenutitle;
	}
	
	/**
	 * True only when the type is non-negative and a link is set. MenuActivity ignores clicks on
	 * any other entry.
	 */
	public boolean isValid() {
		if (appmenutype >= 0 && appmenulink != null)
			return true;
		return false;
	}
}
