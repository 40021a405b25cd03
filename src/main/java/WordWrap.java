import java.util.Vector;

public final class WordWrap 
{
	/**
	* description: Tokenizes a string into words; each word keeps its trailing separator
	* 
	* @param	InputString: Input string to tokenize
	*
	* @return	a vector containing the tokenized words
	*/
	private static Vector Tokenize(String	InputString)
	{
		Vector	Output = new Vector();		
		int		CurrentWordStart = 0;
		// Each separator stays at the end of its word. A '.' splits only when another character
		// follows that is not ','. For example, "Hi, you" gives "Hi,", " " and "you".
		for (int i = 0;  i < InputString.length();)
		{
			if
			(
				InputString.charAt(i) == ' ' || 
				InputString.charAt(i) == '\n' || 
				InputString.charAt(i) == ',' || 
				InputString.charAt(i) == '@' ||
				(InputString.charAt(i) == '.' && i + 1 < InputString.length() && InputString.charAt(i + 1) != ',')
			)
			{
				Output.addElement(InputString.substring(CurrentWordStart, i + 1));
				CurrentWordStart = i + 1;
			}
						
			i++;
		}
		// The remainder is always added, so input ending in a separator gives a final empty token,
		// and empty input gives one empty token.
		Output.addElement(InputString.substring(CurrentWordStart, InputString.length()));
		return Output;
	}
	
	/**
	* description: Given a string, break it into multiple strings, each fitting into WrapWidth
	*
	* @param	WrapWidth: maximum width allowed, in pixels
	* @param	InputString: Input string to wrap
	* @param	font
	*
	* @return	the wrapped lines or words
	*/
	private static Vector WrapWord
	( 
		int 		WrapWidth , 
		String 		InputString,
		DashFont	font
	)
	{
		Vector	 	Output = new Vector();

		String		StrToCheck;
		int		    StrToCheckWidth;
		int			CurrentWordStart = 0;
		
		// Splits character by character. i runs up to the full length so that the whole string is
		// measured. On overflow the piece up to the previous character is emitted, and the next
		// piece starts there.
		for (int i = 0;  i <= InputString.length(); i++)
		{
			
			StrToCheck = InputString.substring(CurrentWordStart, i);
			StrToCheckWidth = font.stringWidth(StrToCheck);
			
			if (StrToCheckWidth > WrapWidth)
			{
				Output.addElement(InputString.substring(CurrentWordStart, i - 1));
				CurrentWordStart = i - 1;
			}
		}

		Output.addElement(InputString.substring(CurrentWordStart, InputString.length()));
		
		return Output;
	}

	/**
	* description: Given a string, wrap it into multiple strings, fitting into WrapWidth
	* 				Does not retain leading or trailing spaces.
	*
	* @param	WrapWidth: maximum width allowed, in pixels
	* @param	InputString: Input string to wrap
	* @param	font
	*
	* @return	the wrapped lines
	*/
	public static String[] WrapString
	( 
		int 		WrapWidth, 
		String 		InputString,
		DashFont	font 
	)
	{
	
		Vector	 		TStringVector = Tokenize(InputString);
		Vector 			Output = new Vector();
		
		String			LineToCheck;
		String			wordToAdd;
		
		int	NumOfWordsInCurrentLine;
		
		int LineToCheckWidth;
		
		int CurWord;
		int i;
		
		LineToCheck = "";
		wordToAdd = "";
		
		NumOfWordsInCurrentLine = 0;
		
		for (CurWord = 0; CurWord < TStringVector.size(); CurWord++)
		{
			wordToAdd = (String) TStringVector.elementAt(CurWord) ;
			LineToCheckWidth = font.stringWidth(LineToCheck + wordToAdd);
			
			// Token widths include their trailing separator, newline included.
			if (LineToCheckWidth > WrapWidth)
			{
				// This wrapped line will be over maxWidth.  So, we add the line up to the current word

				if (NumOfWordsInCurrentLine == 0)
				{
					// For some reason, the current word length is longer than maxWidth.  So, we have to break
					// the word.

					Vector WordWrapOut = WrapWord(WrapWidth, LineToCheck + wordToAdd,font); 
					// Every piece but the last becomes a full line. The last piece starts the next
					// line and counts as its first word.
					for (i = 0; i < WordWrapOut.size() - 1 ; i++)
					{
						Output.addElement(((String) WordWrapOut.elementAt(i)).trim());	
					}
					LineToCheck = (String) WordWrapOut.elementAt(WordWrapOut.size() - 1);
					NumOfWordsInCurrentLine = 1;
				}
				else
				{
					Output.addElement(LineToCheck.trim());
					LineToCheck = "";
					NumOfWordsInCurrentLine = 0;
					// Stepping back retries the same word on the new, empty line.
					CurWord --;
				}
			}
			else
			{
				LineToCheck += wordToAdd;
				NumOfWordsInCurrentLine  ++;

				// Check for the newline character
				if ((wordToAdd.length() > 0) && (wordToAdd.charAt(wordToAdd.length() - 1) == '\n'))
				{
					Output.addElement(LineToCheck.substring(0, LineToCheck.length() - 1).trim());
					LineToCheck = "";
					NumOfWordsInCurrentLine = 0;
				}
			}
		}
		// The last line is always added, so empty input returns one empty string.
		Output.addElement(LineToCheck.trim());	
		
		
		String[] OutputStringArray = new String[Output.size()];
		for (i = 0; i < Output.size(); i++)
		{
			OutputStringArray[i] = (String) Output.elementAt(i) ;
		}	

		return OutputStringArray;
	}
	private WordWrap()
	{
	}
}
