/*
 * Draws the gameplay HUD: a timed judge image in one of four lanes, a bouncing combo counter, and
 * a right-aligned score that can briefly show the opponent's score instead. startJudge,
 * startCombo, updateScore and showOpponentScore each stamp a start time from timer 1. update()
 * must be called every frame to move the combo bounce and to reset expired stamps to -1. draw()
 * then shows only the parts whose stamp is still active.
 */
import javax.microedition.lcdui.Graphics;

public class ScoreDisplay implements SPDefines
{
	public ScoreDisplay(boolean mp, int scoreBackX, int scoreBackY)
	{
		DashResourceProvider.getFont(FONT_SCORE_RR);
		m_mp=mp;
		m_judge_timer = -1;
		m_judge = 0;
		m_combo_timer = -1;
		m_spin_timer = -1;
		m_comboPosX = 0;
		m_comboPosY = 0;
		m_comboJumpOffset = 0;

		m_score = 0;
		int	scoreBottom = 22;
		// score position
		m_scorePosX = scoreBackX + DashResourceProvider.getImage(IMG_HUD_BACKING).getWidth() - 3;
		m_scorePosY = scoreBackY + scoreBottom;

		// Each of the four lanes starts at screen centre until the caller places it with
		// setJudgePos.
		for (int i = 0;  i < 4;  ++ i)
			setJudgePos(i, DashResourceProvider.getScreenWidth()/2, DashResourceProvider.getScreenHeight()/2);

		m_oppScore = 0;
		m_oppScoreTimer = -1;
	}
	void startJudge(int judge, int lane)
	{
		m_judge = judge;
		m_judgeLane = lane;
		m_judge_timer = DashResourceProvider.getTime(1);
	}
	void reset()
	{
		m_judge_timer = -1;
		m_judge = 0;
		m_combo_timer = -1;
		m_spin_timer = -1;
		m_score = 0;
	}
	void startCombo(int comboSize)
	{
		// A count of 0 or 1 hides any combo already on screen rather than showing it.
		if (comboSize < 2)
		{
			m_combo_size = 0;
			m_combo_timer = -1;
			return;
		}
		m_combo_size = comboSize;
		m_combo_timer = DashResourceProvider.getTime(1);
		m_comboJumpOffset = 0;
	}
	void updateScore(long newScore)
	{
		if (newScore == m_score)
			return;
		// kick off spin
		if (m_oppScoreTimer == -1)
			m_spin_timer = DashResourceProvider.getTime(1);
		m_score = newScore;
	}
	void showOpponentScore(long oppScore)
	{
		m_oppScore = oppScore;
		m_oppScoreTimer = DashResourceProvider.getTime(1);
		// no spin when the other guy is scoring
		m_spin_timer = -1;
	}
	void	update()
	{
		if (m_judge_timer != -1)
		{
			if (DashResourceProvider.getTime(1) - m_judge_timer > 450)
			{
				m_judge_timer = -1;
				// Returning here skips the combo, spin and opponent checks for this frame; they
				// catch up on the next call.
				return;
			}
		}

		if (m_combo_timer != -1)
		{
			// For the first 500 the combo text rises one pixel per call. After that it falls back
			// 4 per call and is clamped at 0, its resting place.
			if (DashResourceProvider.getTime(1) - m_combo_timer < 500)
				m_comboJumpOffset--;
			else
			{
				m_comboJumpOffset += 4;
				if (m_comboJumpOffset > 0)
					m_comboJumpOffset = 0;
			}
			if (DashResourceProvider.getTime(1) - m_combo_timer > 1000)
			{
				m_combo_timer = -1;
				return;
			}
		}

		if (DashResourceProvider.getTime(1) - m_spin_timer > 800)
			m_spin_timer = -1;
		if (DashResourceProvider.getTime(1) - m_oppScoreTimer > 3000)
			m_oppScoreTimer = -1;
	}


	void draw(Graphics g)
	{
		DashImage	imgJudge;
		switch(DashResourceProvider.currentLanguage)
		{
			case 1:
				imgJudge = DashResourceProvider.getImage(IMG_JUDGE_PT);
				break;
			case 2:
				imgJudge = DashResourceProvider.getImage(IMG_JUDGE_ES);
				break;
			default:
				imgJudge = DashResourceProvider.getImage(IMG_JUDGE);
				break;
		}
		DashImage	imgComboBG = DashResourceProvider.getImage(IMG_COMBO_BG);
		DashFont	fntCombo = DashResourceProvider.getFont(FONT_COMBO);

		if (m_judge_timer != -1)
			imgJudge.draw(g, m_judgePosX[m_judgeLane], m_judgePosY[m_judgeLane], m_judge, Graphics.TOP | Graphics.LEFT);

		if (m_combo_timer != -1)
		{
			imgComboBG.draw(g, m_comboPosX, m_comboPosY, Graphics.TOP | Graphics.LEFT);
			fntCombo.drawString(g, "c", m_comboPosX+imgComboBG.getWidth()/2, m_comboPosY+imgComboBG.getHeight()/5+m_comboJumpOffset, Graphics.VCENTER | Graphics.HCENTER);
			fntCombo.drawString(g, "" + m_combo_size, m_comboPosX+imgComboBG.getWidth()/2, m_comboPosY+imgComboBG.getHeight()/5+fntCombo.getHeight()/2+2+m_comboJumpOffset, Graphics.TOP | Graphics.HCENTER);
		}


		if (m_mp)
		{
			// Frame 1 of the multiplayer tags marks that the opponent score is showing.
			int tFrame = 0;
			if (m_oppScoreTimer != -1)
				tFrame = 1;
			// The tag's right edge lands at scorePosX minus the backing width, which is 3 pixels
			// left of the backing.
			DashResourceProvider.getImage(IMG_MP_TAGS).draw(g, m_scorePosX-DashResourceProvider.getImage(IMG_HUD_BACKING).getWidth() , m_scorePosY, tFrame , Graphics.BOTTOM | Graphics.RIGHT);
		}
		long dispScore = 0;

		if (m_oppScoreTimer != -1)
			dispScore = m_oppScore;
		else
			dispScore = m_score;

		if ( m_spin_timer > 0 )
		{
			if (!DashResourceProvider.isTimerPaused(1))
			{
				int rnd = DashResourceProvider.getRand(0, 99);
				// Subtracts up to 99 to make the number jitter, without letting the shown value
				// drop below 1. For example, with a score of 40 and a draw of 70, rnd becomes 39
				// and 1 is shown.
				if ( rnd > dispScore )
					rnd = (int)dispScore - 1;
				dispScore -= rnd;
			}
		}

		String scoreString = gs_resultsScreen.stringValue((int)dispScore, -1);

		DashResourceProvider.getFont(FONT_SCORE_RR).drawString(g, scoreString, m_scorePosX, m_scorePosY, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void setJudgePos(int lane, int posX, int posY)
	{
		m_judgePosX[lane] = posX;
		m_judgePosY[lane] = posY;
	}

	public void setComboPos(int posX, int posY)
	{
		m_comboPosX = posX;
		m_comboPosY = posY;
	}

	long	m_judge_timer;
	int		m_judge;
	int		m_judgeLane;
	long	m_combo_timer;
	int		m_combo_size;
	long	m_spin_timer;

	int	m_scorePosX;
	int	m_scorePosY;

	long m_score;
	boolean m_mp;

	int[] m_judgePosX = new int[4];
	int[] m_judgePosY = new int[4];

	int m_comboPosX;
	int m_comboPosY;
	int	m_comboJumpOffset;

	long m_oppScore;
	long m_oppScoreTimer;
}
