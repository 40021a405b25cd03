/**
 * A rectangle given by its origin (x, y) and its size (dx, dy), used for screen areas, clips and
 * menu windows.
 */
public class AEERect {

	public int x;
	public int y;
	public int dx;
	public int dy;

	/**
	 * Leaves all four fields 0: an empty rectangle at the origin.
	 */
	public AEERect()
	{
	}

	public AEERect(int x, int y, int dx, int dy)
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Copies the other rectangle, so callers can shrink their copy of a shared area.
	 */
	public AEERect(AEERect src)
	{
		// Fields are ints, so the copy shares nothing with src.
		this(src.x, src.y, src.dx, src.dy);
	}
}
