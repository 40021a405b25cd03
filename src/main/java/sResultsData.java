/**
 * Plain holder for one play's outcome: grade, score, seven per-quality hit counts, progress,
 * combo, song and power-up (7 until chosen), plus opponent, leaderboard and upload status.
 */
public class sResultsData {
    
    public  byte    grade;
    public  long    score;
    public  int[]   hitQuality = new int[7];
    public  int     progression;
    public  int     maxProgression;
    public int     maxCombo;
    public  int     songNoteCount;
    public int     songSelected;
    public  int     powerupSelected = 7;
    String nUserID;
    
    public boolean  practiceMode;
    public int  arcadeGameCounter;
    public boolean arcadeSongPackUnlocked;
    
    public long oppScore;
    public int leaderboardScore;
    public short leaderboardPlace;
    
    public boolean canceledUpload, errorUploading;
}
