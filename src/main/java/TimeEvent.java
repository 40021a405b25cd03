/**
* description: a layer change event, indicates where groove layers or combos need
* 				to be placed in the graphics buffer timeline.
*/
public class TimeEvent
{
	/**
	* beat - the beat to occur on
	*/
	int beat;
	/**
	* tick - the MIDI tick when this event occurs
	*/
	long tick;

	/**
	* constructor
	*
	* @param	Beat beat
	* @param	Tick tick
	*/
	public TimeEvent(int Beat, long Tick)
	{
		beat = Beat;
		tick = Tick;
	}
	/**
	 * beat and tick stay 0.
	 */
	public TimeEvent()
	{
	}

	/**
	 * For example, "beat 4, tick 1920".
	 */
	public String toString()
	{
		return "beat " + beat + ", tick " + tick;
	}
}
