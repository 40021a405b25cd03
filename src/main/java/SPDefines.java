/* resource ids */

interface SPDefines
{
	/**
	 * Ids run from 0 through 145 with no gaps or repeats, in the order the entries are listed.
	 * Interface fields like these are compile-time constants, so each class that reads one gets
	 * the value copied in and must be rebuilt when a value here changes.
	 */
	public final static int SONGDATA = 0;

	/**
	 * Each song takes five consecutive ids: the SND id, then the LG, BG, DR and VO ids in that
	 * order. For this group that gives SND at 1 and VO at 1 + 4 = 5.
	 */
	public final static int SND_DANCEDANCE = 1;				//sound

	public final static int BIN_DANCEDANCE_LG = 2;
	public final static int BIN_DANCEDANCE_BG = 3;
	public final static int BIN_DANCEDANCE_DR = 4;
	public final static int BIN_DANCEDANCE_VO = 5;

	/**
	 * Song groups follow the resource order, not the number in their names: the group for 6 starts
	 * at 11, ahead of the group for 3 at 16. So an id cannot be worked out from the song number.
	 */
	public final static int SND_1 =				6;			//sound
	public final static int BIN_1_LG =			7;
	public final static int BIN_1_BG =			8;
	public final static int BIN_1_DR =			9;
	public final static int BIN_1_VO =			10;

	public final static int SND_6 =				11;			//sound
	public final static int BIN_6_LG =			12;
	public final static int BIN_6_BG =			13;
	public final static int BIN_6_DR =			14;
	public final static int BIN_6_VO =			15;


	public final static int SND_3 =				16;			//sound
	public final static int BIN_3_LG =			17;
	public final static int BIN_3_BG =			18;
	public final static int BIN_3_DR =			19;
	public final static int BIN_3_VO =			20;

	public final static int SND_4 =				21;			//sound
	public final static int BIN_4_LG =			22;
	public final static int BIN_4_BG =			23;
	public final static int BIN_4_DR =			24;
	public final static int BIN_4_VO =			25;

	/**
	 * The four ids are consecutive, so entry n of this set is 26 + n for n from 0 to 3.
	 */
	public final static int IMG_KONAMI_FADE_0 =	26;
	public final static int IMG_KONAMI_FADE_1 =	27;
	public final static int IMG_KONAMI_FADE_2 =	28;
	public final static int IMG_KONAMI_FADE_3 =	29;

	public final static int IMG_NICALIS =		30;

	//fonts
	public final static int FONT_RABBIT =		31;
	public final static int FONT_PORNHUT =		32;
	public final static int FONT_PRIMARY =		33;
	public final static int FONT_PRIMARY2 =		34;
	public final static int FONT_DDR =			35;
	public final static int FONT_DDR_GREY =		36;
	public final static int FONT_SCORE_RR =		37;
	public final static int FONT_COMBO =		38;
	public final static int FONT_SONGSELECT =	39;

	//not animated .. arrow outline
	public final static int IMG_OUTLINE_ARROW =	40;

	//note animations
	public final static int ARROW_ANIMATED =	41;			//actual animated arrow
	/**
	 * The note ids from 41 to 46 sit in one run directly after the outline image at 40.
	 */
	public final static int ARROW_POWERUP =		42;
	public final static int ARROW_FREEZE =		43;
	public final static int ARROW_FREEZE_H =	44;
	public final static int ARROW_FLASH =		45;
	public final static int NOTE_EXPLOSION =	46;


	//gameplay imgs
	public final static int IMG_BG_STAGE =		47;
	public final static int IMG_BG_STAGE1 =		48;
	public final static int IMG_BG_STAGE2 =		49;
	public final static int IMG_BG_STAGE3 =		50;
	public final static int IMG_BG_CROWD =		51;
	public final static int IMG_BG_CROWD2 =		52;
	public final static int IMG_INSTRUMENT_ICONS =53;
	public final static int IMG_SONGSELECT_BORDERS = 54;
	public final static int IMG_SONGSELECT_METER =	55;
	public final static int IMG_SONGSELECT_ICON = 56;


	public final static int IMG_HUD_TR_1 =		57;
	public final static int IMG_HUD_TR_2 =		58;
	public final static int IMG_HUD_TR_3 =		59;
	public final static int IMG_HUD_BL_1 =		60;
	public final static int IMG_HUD_BL_2 =		61;

	public final static int IMG_LANE_FILL =		62;
	public final static int IMG_LANE_FILL_H =	63;
	public final static int IMG_LANE_BORDER =	64;
	public final static int IMG_LANE_BORDER_H =	65;

	public final static int IMG_HUD_BACKING =	66;

	public final static int IMG_LIFEBAR =		67;
	public final static int IMG_PU_METER =		68;
	public final static int IMG_COMBO_BG =		69;
	public final static int IMG_PUICONS =		70;
	public final static int IMG_RESULTS_BORDERS =71;

	public final static int IMG_JUDGE =			72;

	public final static int IMG_LOADING =		73;

	public final static int IMG_MP_TAGS =		74;

	//main menu
	public final static int IMG_MENU_SCENE1 =	75;
	/**
	 * The menu ids fill 75 through 92 in one run. Putting a new id in the middle means renumbering
	 * every id after it to keep the sequence free of gaps and repeats.
	 */
	public final static int IMG_MENU_SCENE2 =	76;
	public final static int IMG_MENU_SCENE3 =	77;
	public final static int IMG_MENU_SCENE4 =	78;
	public final static int IMG_MENU_CAREER =	79;
	public final static int IMG_MENU_ONLINE =	80;
	public final static int IMG_MENU_FREEPLAY =	81;
	public final static int IMG_MENU_STATUS =	82;
	public final static int IMG_MENU_OPTIONS =	83;
	public final static int IMG_MENU_ARROW1 =	84;
	public final static int IMG_MENU_ARROW2 =	85;
	public final static int IMG_MENU_HELP =		86;
	public final static int IMG_MENU_CREDITS =	87;
	public final static int IMG_MENU_ABOUT =	88;
	public final static int IMG_MENU_DOWNLOAD =	89;
	public final static int IMG_MENU_EXIT =		90;
	public final static int IMG_MENU_LOGO_TOP =	91;
	public final static int IMG_MENU_LOGO_LEFT =92;


	public final static int IMG_TITLE_SELECTOR =93;

	public final static int IMG_DIF_TXT = 		94;
	public final static int IMG_DIF_ARWICON = 	95;
	public final static int IMG_UP_ARWICON = 	96;
	public final static int IMG_DWN_ARWICON = 	97;

	public final static int IMG_DIF_CORNERS = 	98;
	public final static int IMG_MESH = 			99;

	public final static int IMG_LOCK = 			100;

	public final static int FNT_RSLT_SMALL = 	101;
	public final static int IMG_SONG_CLEARED =	102;
	public final static int IMG_SONG_CLEARED_BG=103;
	public final static int IMG_SONG_FAILED = 	104;
	public final static int IMG_SONG_FAILED_BG= 105;
	public final static int IMG_LETTER_GRADES = 106;

	public final static int IMG_HELP_LOGO =		107;
	public final static int IMG_HELP_FRAME =	108;

	/**
	 * These nine TXT ids repeat in the same order in the _PT and _SP blocks below. A text's _PT id
	 * is its id here plus 9, and its _SP id is its id here plus 18; for example, TXT_HELP at 111
	 * gives 120 and 129.
	 */
	public final static int TXT_HELP_EXTRA1 =	109;
	public final static int TXT_HELP_EXTRA2 =	110;
	public final static int TXT_HELP = 			111;
	public final static int TXT_HELP1= 			112;
	public final static int TXT_HELP2= 			113;
	public final static int TXT_HELP3= 			114;
	public final static int TXT_HELP4= 			115;
	public final static int TXT_ABOUT= 			116;
	public final static int TXT_CREDITS= 		117;


	/**
	 * This block keeps the order of 109 to 117, each id shifted up by 9.
	 */
	public final static int TXT_HELP_EXTRA1_PT =118;
	public final static int TXT_HELP_EXTRA2_PT =119;
	public final static int TXT_HELP_PT = 			120;
	public final static int TXT_HELP1_PT= 			121;
	public final static int TXT_HELP2_PT= 			122;
	public final static int TXT_HELP3_PT= 			123;
	public final static int TXT_HELP4_PT= 			124;
	public final static int TXT_ABOUT_PT= 			125;
	public final static int TXT_CREDITS_PT= 		126;

	/**
	 * This block keeps the same order again, each id 18 above its match in the first block and 9
	 * above its _PT match.
	 */
	public final static int TXT_HELP_EXTRA1_SP =		127;
	public final static int TXT_HELP_EXTRA2_SP =		128;
	public final static int TXT_HELP_SP = 				129;
	public final static int TXT_HELP1_SP= 				130;
	public final static int TXT_HELP2_SP= 				131;
	public final static int TXT_HELP3_SP= 				132;
	public final static int TXT_HELP4_SP= 				133;
	public final static int TXT_ABOUT_SP= 				134;
	public final static int TXT_CREDITS_SP= 			135;

	public final static int IMG_ANIM_BG =				136;
	public final static int IMG_NET_ANIM =				137;

	public final static int IMG_EDITBOX_ARROWS =		138;

	public final static int SND_MENULOOP =				139;
	public final static int SND_CONFIRM =				140;


	/**
	 * The _PT and _ES judge ids are not next to IMG_JUDGE at 72, so adding an offset to 72 does
	 * not reach them.
	 */
	public final static int IMG_JUDGE_PT =				141;
	public final static int IMG_JUDGE_ES =				142;
	public final static int IMG_TOUCH_ARW_UP =			143;
	public final static int IMG_TOUCH_ARW_DWN =			144;

	/**
	 * 145 is the highest id in the file, so a resource appended after it would take 146.
	 */
	public final static int IMG_ICON_CANCEL =			145;
}
