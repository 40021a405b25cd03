/**
 * Shared record of the current play session: mode choices, the selected song and instrument, and
 * multiplayer details such as where the flow came from, match types and opponent data. The
 * constructor zeroes the multiplayer fields and then calls reset. Reset clears only the modes,
 * opponent name, challenge ID, song (set to -1) and instrument.
 */
public class sGameCircuit implements SPDefines{
    
    public  boolean isMP;
    public  int mpMode;
    public int spMode;
    public  int difficultySelected = 0;
    public int songID;
    public  byte instrumentID;

    public  int     mainMenuPos;
    public  int     fromMultiplayer;
    public  int     mpType;
    public  int     oppMPType;
    public  boolean     oppPlayAgain;
    public  boolean     exitOnDeath;
    public  boolean     mpWinner;
    public  long      finalOppScore;
    public  String  oppName;
    
    public  String challengeASID; 
    
    public String randGameToJoin;
    
    public sGameCircuit()
    {
        isMP = false;
        mainMenuPos = 0; 
        fromMultiplayer = 0;
        mpType = 0;
        oppMPType = 0;
        oppPlayAgain = false;
        exitOnDeath = false;
        mpWinner = false;
        finalOppScore = 0;
        reset();
    }
    
    public void reset()
    {
        mpMode = 0;
        spMode = 0;
        oppName = "";
        challengeASID = "";
        songID = -1;
        instrumentID = 0;
    }
    
}
