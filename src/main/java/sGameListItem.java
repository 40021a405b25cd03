/**
 * Plain holder for one game list entry's name, instrument text and counters.
 */
public class sGameListItem {
    public String name = "";
    public String nameWOinst;
    public String inst;
    public int pool = 0;
    public int currP = 0;
    public int maxP = 0;
}
