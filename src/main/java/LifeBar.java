/*
 * Draws the HUD life bar and the power-up meter near the right edge of the screen, and animates
 * them toward values set by the game. lifeAdjust and puMeterAdjust only record target values.
 * update then steps life toward its target by 20, copies the meter target at once, and advances
 * the flash timers and the meter's color fade. draw paints from the widths, heights and frames
 * that update prepared. Life and meter values run on a 0 to 1000 scale, with 1000 treated as full.
 */
import javax.microedition.lcdui.Graphics;

public class LifeBar implements SPDefines {

	/**
	 * The life value shown now, on the same 0 to 1000 scale as targetValue; update moves it toward
	 * targetValue.
	 */
	long value;
	long puValue;
	long targetValue;
	long targetPuValue;
	/**
	 * 1 while life is animating toward targetValue, 0 once it has settled.
	 */
	int state;

	int pu_state;

	int lifeWidthInPixels;
	int puHeightInPixels;

	int lifeBarX, lifeBarY;
	int puBarX, puBarY;
	int totalBarW;
	int fillX_l, fillW_l;
	int fillX_pu, fillW_pu;
	int fillY_l, fillY_pu;
	int fillX2_pu, fillY2_pu, fillW2_pu, fillH_pu, fillH2_pu;
	int puTargetValue;

	long lifeFlashTimer;
	boolean doLifeFlash;
	long puFlashTimer;
	boolean doPuFlash;

	int puIconFrameIdx;
	int m_bgColor;
	int fullScrollOffset;
	int fullFrameOffset;
	int pu_fillColor;
	long pu_colorChangeTimer;
	int pu_currColor;
	int pu_targetColor;

	int puicon_posX;
	int puicon_posY;

	int startValue;

	/**
	 * Sets life and its target to startingLife and the meter to empty, so nothing animates until
	 * the first adjust call. startingLife is kept in startValue for reset.
	 */
	public LifeBar(int startingLife, int equippedPowerup) {
		startValue = startingLife;

		// The life bar backing and the power-up meter are both laid out from the right edge of the
		// screen.
		DashImage imgBacking = DashResourceProvider.getImage(IMG_HUD_BACKING);
		DashImage imgPU = DashResourceProvider.getImage(IMG_PU_METER);

		// The backing sits 10 pixels in from the right screen edge. The meter is right-aligned
		// under it with a 7 pixel gap, and the fill rectangles below are fixed pixel offsets into
		// those images.
		lifeBarX = DashResourceProvider.getScreenWidth()
				- imgBacking.getWidth() - 10;
        lifeBarY = 28;
		puBarX = lifeBarX + imgBacking.getWidth() - imgPU.getWidth();
		puBarY = lifeBarY + imgBacking.getHeight() + 7;
		fillX_l = lifeBarX + 2;
		fillW_l = 93;
        fillY_l = lifeBarY + 23;
		fillX_pu = puBarX + 21;
		fillY_pu = puBarY + 21;
		fillX2_pu = puBarX + 3;
		fillY2_pu = puBarY + 4;
		fillW2_pu = 70;
		fillW_pu = 47;
		fillH2_pu = 17;
		fillH_pu = 14;

		pu_fillColor = 0x55aaff;
		// -1 means no color fade is running; updatePUBarColor and update both test for it.
		pu_colorChangeTimer = -1;

		state = 0;
		targetValue = startingLife;
		targetPuValue = 0;
		value = startingLife;
		puValue = 0;
		lifeWidthInPixels = calculateLifeBarWidth(value);
		puHeightInPixels = calculatePowerupBarHeight(puValue);

		lifeFlashTimer = -1;
		doLifeFlash = false;
		puFlashTimer = -1;
		doPuFlash = false;
		fullScrollOffset = 0;

		// set powerup icon position
		setPUIconPos((byte) 0);

		// get powerup icon to show
		if (equippedPowerup != -1)
			puIconFrameIdx = equippedPowerup;
		else
			puIconFrameIdx = -1;
	}

	/**
	 * Like the constructor, this recomputes the life width and the meter height.
	 */
	public void reset() {
		state = 0;
		targetValue = startValue;
		targetPuValue = 0;
		value = startValue;
		puValue = 0;
		lifeWidthInPixels = calculateLifeBarWidth(value);
		puHeightInPixels = calculatePowerupBarHeight(puValue);
		lifeFlashTimer = -1;
		doLifeFlash = false;
		puFlashTimer = -1;
		doPuFlash = false;
	}

	/**
	 * Only records the target and sets state 1; the bar itself moves in update. Reaching 1000
	 * starts the life flash timer, and leaving 1000 stops it.
	 */
	public void lifeAdjust(int newLifeValue) {
		if (newLifeValue != value) {
			// special handling for Full Life
			if (newLifeValue == 1000) {
				lifeFlashTimer = DashResourceProvider.getTime(1);
			}
			// handling for Life that is currently full and drops below Full
			else if (value == 1000 && newLifeValue != 1000) {
				lifeFlashTimer = -1;
			}
			targetValue = newLifeValue;
			state = 1;
		}
	}

	public void puMeterAdjust(int newPuMeterValue) {
		// Meter changes are ignored while icon frame 7 is set, the same index as the none row of
		// the power-up name table.
		if (puIconFrameIdx == 7)
		{
			return;
		}

		if (newPuMeterValue != puValue) {
			targetPuValue = newPuMeterValue;
		}
	}

	/**
	 * Life moves by at most 20 per call, so a drop from 1000 to 950 shows 980, then 960, then 950,
	 * at which point state returns to 0. The meter jumps to its target in a single call.
	 */
	public void update() {
		switch (state) {
		case 1:
			if (value != targetValue) {
				if (value > targetValue) {
					if (value - targetValue > 20L) {
						value -= 20L;
					} else {
						value = targetValue;
						state = 0;
					}
				} else // (value < targetValue)
				{
					if (targetValue - value > 20L) {
						value += 20L;
					} else {
						value = targetValue;
						state = 0;
					}
				}
			} else {
				value = targetValue;
				state = 0;
			}
			lifeWidthInPixels = calculateLifeBarWidth(value);
			break;
		}

		// look at the pu meter too
		if (puValue != targetPuValue) {
			puValue = targetPuValue;
			puHeightInPixels = calculatePowerupBarHeight(puValue);
		}

		// A timer above 0 is running. Each time more than 1000 ms (life) or 800 ms (meter) have
		// passed, the flash flag is set and the timer restarts from now.
		if (lifeFlashTimer > 0
				&& DashResourceProvider.getTime(1) - lifeFlashTimer > 1000L) {
			doLifeFlash = true;
			lifeFlashTimer = DashResourceProvider.getTime(1);
		}

		if (puFlashTimer > 0
				&& DashResourceProvider.getTime(1) - puFlashTimer > 800L) {
			doPuFlash = true;
			puFlashTimer = DashResourceProvider.getTime(1);
		}

		// update the full frame if we have one
		if (1000 == puValue) {
			fullFrameOffset++;
			if (fullFrameOffset >= DashResourceProvider.getImage(IMG_PU_METER).getNumFrames()) {
				fullFrameOffset = 0;
			}
		} else {
			fullFrameOffset = 0;
		}

		// check pu bar for a color change
		if (pu_colorChangeTimer != -1) {
			if (DashResourceProvider.getTime(1) > pu_colorChangeTimer
					+ 1000L) {
				pu_colorChangeTimer = -1;
				pu_fillColor = pu_targetColor;
			} else {
				pu_fillColor = DashResourceProvider.interpolateColors(
						pu_currColor, pu_targetColor, pu_colorChangeTimer,
						DashResourceProvider.getTime(1),
						pu_colorChangeTimer
								+ 1000L);
			}
		}

	}

	/**
	 * Paints from the values prepared by update, except the full-life scroll, which advances here
	 * by 2 pixels per call.
	 */
	public void draw(Graphics g, int posY) {
        DashImage imgLB = DashResourceProvider
                .getImage(IMG_LIFEBAR);
        DashImage imgPU = DashResourceProvider
                .getImage(IMG_PU_METER);
        
        // check if we're full and start a color animation
		if (1000 == value) {
			fullScrollOffset+=2;
			if (fullScrollOffset > imgLB.getWidth()) {
				fullScrollOffset = 0;
			}
		}
		else {
			fullScrollOffset = 0;
		}

        DashResourceProvider.getImage(IMG_HUD_BACKING).draw(g,lifeBarX,lifeBarY,Graphics.TOP|Graphics.LEFT);

        g.setColor(DashEngine.MAKE_RGB(255, 0, 0));
        g.fillRect(fillX_l,fillY_l,lifeWidthInPixels,
                imgLB.getHeight());

        // The textured image is clipped to the target width, while the red rectangle under it uses
        // the animated width. During a drop, the red therefore shows past the texture until value
        // catches up.
        g.setClip(fillX_l,fillY_l,calculateLifeBarWidth(targetValue),imgLB.getHeight());
        imgLB.draw(g,fillX_l - fullScrollOffset,fillY_l,Graphics.TOP|Graphics.LEFT);
        // When scrolled, a second copy is drawn one image width to the right to fill the gap left
        // by the first.
        if (0 != fullScrollOffset)
        {
        	imgLB.draw(g,fillX_l - fullScrollOffset + imgLB.getWidth(),fillY_l,Graphics.TOP|Graphics.LEFT);
        }

        // Resets the clip to the whole screen so that later drawing is not cut to the bar.
        g.setClip(0,0,DashResourceProvider
                .getScreenWidth(),DashResourceProvider
                .getScreenHeight());

        // draw the pu bar
        if(puHeightInPixels > 0) {
            g.setColor(pu_fillColor);
            g.fillRect(fillX_pu,fillY_pu + fillH_pu - puHeightInPixels,fillW_pu,puHeightInPixels);
        }

        if(puHeightInPixels > fillH_pu) {
            g.setColor(pu_fillColor);
            g.fillRect(fillX2_pu,fillY2_pu + fillH2_pu - (puHeightInPixels - fillH_pu),fillW2_pu,puHeightInPixels - fillH_pu);
        }

        // Drawn last so the meter frame overlays the fill; fullFrameOffset picks the animated
        // frame when the meter is full.
        imgPU.draw(g,puBarX,puBarY,fullFrameOffset,Graphics.TOP|Graphics.LEFT);
    }

	public void setPowerupTargetValue(int tv) {
		puTargetValue = tv;
	}

	public void powerupFlash(boolean start) {
		// start the flash timer if it isn't running, otherwise stop it
		if (start) {
			// Only a stopped timer is restarted, so repeated start calls do not delay the next
			// flash.
			if (puFlashTimer == -1) {
                puFlashTimer = DashResourceProvider.getTime(1);
            }
		} else {
			if (puFlashTimer > 0)
				puFlashTimer = -1;
		}
	}

	/**
	 * Adds the backing's height, not the meter's, to the meter's top.
	 */
	int getBottom() {
		return puBarY + DashResourceProvider.getImage(IMG_HUD_BACKING).getHeight();
	}

	/**
	 * Multiplying and then dividing by 1000 cancels out, leaving fillW_l * lifeValue / 1000. Life
	 * 500 gives 93 * 500 / 1000 = 46 pixels, and 1000 gives the full 93.
	 */
	int calculateLifeBarWidth(long lifeValue) {
        int barW = (int) ((fillW_l * lifeValue * 1000L) /1000L)/ 1000;

        return barW;
	}

	/**
	 * Uses the same scaling over the 31 pixels of both fill areas: a meter value of 500 gives 31 *
	 * 500 / 1000 = 15.
	 */
	int calculatePowerupBarHeight(long puValue) {
        int barW = (int) (((fillH_pu+fillH2_pu) * puValue * 1000L) /1000L)/ 1000;
		// Each height recalculation also checks whether a color fade should begin.
		updatePUBarColor();
		return barW;
	}

	/**
	 * Position 0 puts the icon left of the meter, one and a quarter meter widths out, centered
	 * vertically. Position 1 puts it below, centered horizontally. Any other value keeps the
	 * previous position.
	 */
	public void setPUIconPos(byte pos) {
		DashImage pui = DashResourceProvider.getImage(IMG_PUICONS);
		DashImage imgPU = DashResourceProvider.getImage(IMG_PU_METER);

        if (pos == 0) {
            puicon_posX = puBarX - imgPU.getWidth() * 5/4;
            puicon_posY = puBarY + imgPU.getHeight()/2 - pui.getHeight()/2;
        } else if (pos == 1) {
            puicon_posX = puBarX + imgPU.getWidth()/2 - pui.getWidth()/2;
            puicon_posY = puBarY + imgPU.getHeight()*5/4;
        }
	}

	/**
	 * Does nothing while a fade is running. Otherwise it turns targetPuValue into a percentage
	 * (250 gives 25) and starts a fade toward the color paired with the first of the four
	 * thresholds in GameDefines that the percentage is below. At or above all four thresholds, the
	 * color stays unchanged.
	 */
	public void updatePUBarColor() {
		if (pu_colorChangeTimer != -1) {
			return;
		}
		int i = 0;
		while (i < 4) {
			if ((targetPuValue * 100 / 1000L) < GameDefines.meter_colorChangeValues[i]) {
				pu_colorChangeTimer = DashResourceProvider.getTime(1);
				pu_currColor = pu_fillColor;
				pu_targetColor = GameDefines.pumeter_colorValues[i];
				break;
			}
			i++;
		}
	}
}
