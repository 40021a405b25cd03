public class Arrow implements SPDefines
{
	int beat;
	int id, trigger_tick;
	boolean freezeStart, freezeEnd;
	int freezePair;
	int freezeFlag;
	boolean doubleArrow;
	/**
	 * Both start at -1, meaning not yet triggered.
	 */
	int doubleTrigger[] = new int[2];
	int doubleTriggerIdx[] = new int[2];
	int powerupFlags;
	byte judge;

	public Arrow(int Beat, int data)
	{
		beat		= Beat;
		id			= data;
		trigger_tick	= -1;

		freezePair	= -1;
		freezeFlag	= 0;
		freezeStart	= false;
		freezeEnd	= false;

		doubleArrow	= false;
		doubleTrigger[0] = -1;
		doubleTrigger[1] = -1;

		doubleTriggerIdx[0] = -1;
		doubleTriggerIdx[1] = -1;

		powerupFlags = 0;

		// 127 is the largest byte value, used here as the initial judge before any judging.
		judge		= 127;
	}

	public Arrow()
	{
		trigger_tick	= -1;

		freezePair	= -1;
		freezeFlag	= 0;
		freezeStart	= false;
		freezeEnd	= false;

		doubleArrow	= false;
		doubleTrigger[0] = -1;
		doubleTrigger[1] = -1;

		doubleTriggerIdx[0] = -1;
		doubleTriggerIdx[1] = -1;

		powerupFlags = 0;

		judge		= 127;
	}

	public void reset()
	{
		// Clears what a play left on the arrow: its judgement, the presses of a double arrow and
		// the power-up flags. The freeze and double pairing come from the chart and stay set.
		trigger_tick	= -1;
		judge		= 127;
		doubleTrigger[0] = -1;
		doubleTrigger[1] = -1;
		powerupFlags = 0;
	}

	public String toString()
	{
		return "beat " + beat + ", id 0x" + Integer.toHexString(id);
	}
}
