/*
 * Single-method callback interface carrying one boolean focus flag.
 */
package k1.frame.interfaces;

public interface OnPageFocusListener {

	public void onPageFocus(boolean focus);

}
