/**
 * One animation entry for a song. How animModifier is read depends on animType.
 */
public class SongAnim
{
	public int img_resID;	// resource ID of the image file if rendering an image
	// animation type
	// 0=still
	// 1=rotate random
	// 2=rotate slow
	// 3=rotate fast
	// 4=scroll up, down, left, right, etc. animModifier sets direction
	//
	// 83=image change a few times
	// 90=fade in?
	// 92=??? add other blend options like color, invert, etc.?
	// 93=??? scale down, scale up?
	// 101-164=combined scroll AND rotate
	public int animType;
	// 83=image change a few times
	// animModifier is number of image changes (0-3)
	// 101-164=combined scroll AND rotate
	// animModifier sets direction (0-7, like most 4-directional modifiers)
	// and rotate speed (0-7)
	public int animModifier;
	// the midiPulse to activate at, and when to change images
	public short pattern;
}
