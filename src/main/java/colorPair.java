/**
 * Holds a resource id with from and to colours, all zero by default.
 */
public class colorPair {
		
	public colorPair()
	{
		to = 0x000000;
		from = 0x000000;
		resID = 0;
	}
	public colorPair(int id, int f,int t)
	{
		resID = id;
		from = f;
		to = t;
	}
	int resID; 
	int from, to;
}
