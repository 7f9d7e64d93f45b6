/*
 * Marker type; Page picks TitleConfig and ContentAdapter entries out by instanceof.
 */
package k1.frame.interfaces;

public interface Config {

}
