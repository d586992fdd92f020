import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static long timerStart = 0L;
	public static int state;
	public static int gameSubState;
	public static int savedState;
	public static boolean promptShown;
	public static int animFrame;
	private static SpriteFont SPRITE_BUTTON_FAKECOMMAND_TEXT;
	public static boolean repaintPending;
	private static SpriteFont SPRITE_COUNTER_TEXT;
	private static SpriteFont SPRITE_LABEL_TEXT;
	private static SpriteFont SPRITE_EXTRA_INFO_TEXT;
	private static SpriteFont SPRITE_FOOTER_TEXT;
	private static SpriteFont SPRITE_TITLE_TEXT;
	private static SpriteFont SPRITE_BAND_SPRITE;
	private static SpriteFont SPRITE_MENU_ITEM_TEXT;
	private static SpriteFont SPRITE_DIGIT_CENTER_SHADOW_TEXT;
	private static SpriteFont SPRITE_ICON_SPRITE;
	private static SpriteFont SPRITE_HUD_PANEL;
	public static Image cachedImage;
	private static int menuIndex;
	private static int menuCount;
	private static int scrollOffset;
	private static int scrollLimit;
	private static int cursorX;
	private static int cursorY;
	private static int prizeAmount;
	private static int streakCount;
	private static int questionIndex;
	private static int countdown;
	private static int answerDelay;
	private static boolean[] optionFlags;
	private static int panelOffset;
	private static int panelStep;
	public static int dialogkeywordboxlinespacing;
	public static Graphics screenGraphics;
	public boolean debugEnabled = false;
	public static String[] stringTable;
	public static boolean transitionPending;
	public static int currentScreen;
	public static int linesPerPage;
	public static int firstVisibleLine;
	private static int visibleLineCount;
	public static int lastState;
	public static int lastScrollIndex;
	public static int lastSubState;
	public static long pageStartTime;
	public static int pageTimeBonus;
	public static boolean lastPageShown;
	/**
	 * Each keyword's left shift in pixels is in keywordLenghr at the same index.
	 */
	public String[] keyword = { "1Vs", "1000000", "MONEY", "$", "MOB" };
	public int keywordLenghr[] = { 10, 8, 2, 7, 4 };
	public int wordOffset = 0;
	private static int payTableInitState;
	private static int payTableSelection;
	private static int payTableAnimStep;
	private static int slideOffset;
	private static int redrawMode;
	private static int selectedAnswer;
	private static int optionCount;
	public static boolean answeredCorrectly;
	private static boolean answerTimerStarted;
	public static boolean[] highlightedOptions;
	public static boolean needsRedraw;
	public static final int[] levelOrder;
	private static int levelIndex;
	private static boolean introShown;
	private static boolean resultNeedsDraw;
	private static boolean revealingOptions;
	private static boolean isPaused;
	private static boolean isMuted;
	private static int counterOffset;
	private static int exitAnimStep;
	private static boolean[] milestoneFlags;
	public static boolean revealDone;
	private static boolean applyCounterOffset;
	public static int pendingScreen;
	public static boolean screenChangePending;
	public static int scrollIndex;
	private static boolean pageAdvanced;
	private static boolean animationDone;

	/**
	 * Draws one page of lines centred on the screen; the page advances every
	 * four seconds.
	 */
	private void drawScrollingLines(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont)
	{
		// Paging restarts at the first line whenever the state or sub state changes, so a new
		// screen never opens partway through a list.
		if (lastState != state || lastSubState != gameSubState)
		{
			lastState = state;
			lastSubState = gameSubState;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}
		// Every 4 s a page is turned and pageTimeBonus grows by 4000. On the last page the timer
		// restarts but the page stays.
		if ((System.currentTimeMillis() - pageStartTime) > 4000L)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + linesPerPage))
			{
				firstVisibleLine += linesPerPage;
				pageTimeBonus += 4000;
			}
		}
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}
		}
		int counter = endIndex;
		// endIndex is the top of the box and top is its height, and the lines are centred in it.
		// With spacing 3, four lines and a height of 100, the first line sits 30 px below
		// endIndex.
		int linePos = counter + ((top - ((7 + dialogkeywordboxlinespacing) * visibleLineCount)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				spriteFont.drawString(screenGraphics, list[i], 120 - (spriteFont.stringWidth(list[i]) >> 1),
						linePos);
				linePos += 7 + dialogkeywordboxlinespacing;
			}
		}
	}//end method

	/**
	 * Draws one page of lines, highlighting known keywords; the page advances
	 * once per call sequence until the last page is shown.
	 */
	private void drawTextBlock(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont)
	{
		// Paging also restarts when scrollIndex changes, so a new text block in the same sub state
		// starts at its first page.
		if (lastState != state || lastSubState != gameSubState
				|| lastScrollIndex != scrollIndex)
		{
			lastState = state;
			lastSubState = gameSubState;
			lastScrollIndex = scrollIndex;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}//end if
		// A list that fits on one page counts as fully shown from the start.
		if (list.length <= linesPerPage)
		{
			lastPageShown = true;
		}
		else
		{
			lastPageShown = false;
		}//end else
		// This advances at most one page each time pageAdvanced is cleared, instead of on a timer.
		// lastPageShown tells the caller when the end of the list has been reached.
		if (!pageAdvanced)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + linesPerPage))
			{
				firstVisibleLine += linesPerPage;
				pageTimeBonus += 4000;
				lastPageShown = false;
			}//end if
			else
			{
				lastPageShown = true;
			}//end else
			pageAdvanced = true;
			if (list.length <= (firstVisibleLine + linesPerPage))
			{
				lastPageShown = true;
			}//end if
		}//end if
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}//end if
		}//end for
		int counter = endIndex;
		// One spacing is subtracted because the last line has no gap below it. With spacing 2 and
		// three lines the block is 9 * 3 - 2 = 25 px high, so it starts (top - 25) / 2 below
		// endIndex.
		int linePos = counter + ((top - ((7 + dialogkeywordboxlinespacing) * visibleLineCount - dialogkeywordboxlinespacing)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				
				// Matching ignores case and takes the first keyword in array order. keywordLenghr
				// is read at the same index, so both arrays must keep the same order and length.
				int j = -1;
				
					for (int ia = 0; ia < keyword.length; ia++)
					{
						if (list[i].toUpperCase().indexOf(keyword[ia].toUpperCase()) > -1)
						{
							j = ia;
							break;
						}//end if
					}//end for ia
				
				if (j != -1)
				{
					// The last line gets a full stop unless it already ends with ?, ! or a full
					// stop. The other branches append a space, so the last word is still split off
					// in drawWords.
					if (i == (list.length - 1))
					{
						if (list[i].endsWith("?") || list[i].endsWith("!")
								|| list[i].endsWith("."))
						{
							drawWords(
									screenGraphics,
									list[i] + " ",
									120 - (spriteFont.stringWidth(list[i]) >> 1)
											- keywordLenghr[j], linePos);
						}//end if
						else
						{
							drawWords(
									screenGraphics,
									list[i] + ".",
									120 - (spriteFont.stringWidth(list[i]) >> 1)
											- keywordLenghr[j], linePos);
						}//end else
					}//end if
					else
					{
						drawWords(
								screenGraphics,
								list[i],
								120 - (spriteFont.stringWidth(list[i]) >> 1)
										- keywordLenghr[j], linePos);
					}//end else
				}//end if
				else
				{
					drawWords(screenGraphics, new StringBuffer()
							.append(list[i]).append(" ").toString(),
							120 - (spriteFont.stringWidth(list[i]) >> 1), linePos);
				}//end else
				linePos += 7 + dialogkeywordboxlinespacing;
			}//end if
		}//end for i
	}//end method drawTextBlock

	/**
	 * Draws a single word; money and versus values are reformatted and drawn
	 * with the footer font.
	 */
	public final void drawValue(final Graphics graphics, String string,
			final int x, final int y)
	{
		int currentx=x;
		int dollarShift=0;
		// A word is a value only if it contains MONEY or $, or starts with MOB, 1VS or 1000000.
		// Every other word is drawn in the extra-info font and the method returns.
		if (!((string.toUpperCase().indexOf("MONEY") > -1 || string.toUpperCase()
				.startsWith("MOB"))
				|| string.toUpperCase().indexOf("MONEY") > -1
				|| string.indexOf("$") > -1
				|| string.toUpperCase().startsWith("1VS") || string
				.startsWith("1000000")))
		{
			SPRITE_EXTRA_INFO_TEXT.drawString(screenGraphics, string, currentx + wordOffset,
					y);
			return;
		}//end if
		if (string.toUpperCase().startsWith("1VS"))
		{
			String of = string.substring(3);
			string = new StringBuffer().append("1 VS ").append(of.toUpperCase())
					.toString();
		}//end if
		else
			if (string.toUpperCase().startsWith("MONEY"))
		{
		}//end if
		else
		{			
			if (string.toUpperCase().endsWith("$"))
			{
				if (string.length() > 5)
				{
					StringBuffer prefixBuffer = new StringBuffer();
					// Values longer than five characters get a space after the first two digits,
					// so "10000$" becomes "10 000$" and then "$ 10 000".
					String rid = string.substring(0, 2);
					StringBuffer spacedBuffer = prefixBuffer.append(rid).append(" ");
					String rid1 = string.substring(2, string.length());
					string = spacedBuffer.append(rid1).toString();
				}//end if
				String of = string.substring(0,
						string.indexOf('$'));
				string = new StringBuffer().append("$ ").append(of).toString();
			}//end if
			else
			{
				if (string.toUpperCase().endsWith("$."))
				{
					if (string.length() > 6)
					{
						StringBuffer prefixBuffer = new StringBuffer();
						String rid2 = string.substring(0, 2);
						StringBuffer spacedBuffer = prefixBuffer.append(rid2).append(" ");
						String rid3 = string.substring(2, string.length());
						string = spacedBuffer.append(rid3).toString();
					}//end if
					String of = string.substring(0,
							string.indexOf('$'));
					string = new StringBuffer().append(" $.").append(of)
							.toString();
				}//end if
				else
				{
					if (string.toUpperCase().endsWith("$,"))
					{
						String of = string.substring(0,
								string.indexOf('$'));
						string = new StringBuffer().append(" $,").append(of)
								.toString();
					}//end if
					else
					{
						if (string.startsWith("1000000"))
						{
							string = "$1,000,000";
							dollarShift = 12;
						}//end if
					}//end else
				}//end else
			}//end else
		}//end else
	
		// A trailing comma or full stop is drawn in the extra-info font 3 px after the value, so
		// only the value itself uses the footer font.
		if (string.toUpperCase().endsWith(",")
				|| string.toUpperCase().endsWith("."))
		{
			SPRITE_FOOTER_TEXT.drawString(screenGraphics, string.substring(0,
					string.length() - 1), currentx + wordOffset, y + 1);
			SPRITE_EXTRA_INFO_TEXT.drawString(
					screenGraphics,
					string.substring(string.length() - 1, string
							.length()),
					currentx
							+ wordOffset
							+ SPRITE_FOOTER_TEXT.stringWidth(string.substring(0,
									string.length() - 1)) + 3, y + 1);
		}//end if
		else
		{
			SPRITE_FOOTER_TEXT.drawString(screenGraphics, string, currentx + wordOffset, y + 1);
		}//end else
		// drawWords moves x by the extra-info width of the raw word, so this offset adds room for
		// the reformatted value. It adds 2 px per character plus 12 for the million, so "$ 10 000"
		// adds 16. drawWords resets it for every line.
		wordOffset += (string.length() * 2+dollarShift);
	}//end method drawValue

	/**
	 * Splits a line at spaces and draws it word by word.
	 */
	public final void drawWords(final Graphics graphics, String str,
			final int x, final int y)
	{
		wordOffset = 0;
		int count = str.indexOf(' ');
		int spX = x;
		// Lines containing MONEY start 6 px further left.
		if (str.toUpperCase().indexOf("MONEY") != -1)
		{
			spX = spX - 6;
		}//end if
		if (count != -1)
		{
			for (int i = 0, len = str.length(); i < len; i++)
			{
				count = str.indexOf(' ');
				if (count == -1)
				{
					drawValue(graphics, str, spX, y);
					break;
				}//end if
				else
				{
					// i and count index into the shortened str, not the original line.
					i = count + 1;
					drawValue(graphics, str.substring(0, count), spX,
							y);
					spX = spX
							+ (SPRITE_EXTRA_INFO_TEXT
									.stringWidth(str.substring(0, count)) + dialogkeywordboxlinespacing);
					str = str.substring(i);
				}//end else
			}//end for i
		}//end if
		else
		{
			drawValue(graphics, str, spX, y);
		}//end else
	}//end method drawWords

	/**
	 * Draws one page of lines, centred in the given width or left aligned;
	 * the page advances every four seconds.
	 */
	private void drawLinesAligned(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont, final boolean isCentered)
	{
		if (lastState != state || lastSubState != gameSubState)
		{
			lastState = state;
			lastSubState = gameSubState;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}//end if
		if ((System.currentTimeMillis() - pageStartTime) > 4000L)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + linesPerPage))
			{
				firstVisibleLine += linesPerPage;
				pageTimeBonus += 4000;
			}//end if
		}//end if
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}//end if
		}//end for i
		int counter = endIndex;
		int linePos = counter + ((top - ((7 + dialogkeywordboxlinespacing) * visibleLineCount)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + linesPerPage); i++)
		{
			if (i < list.length)
			{
				// The line is centred within width starting at startIndex, or otherwise left
				// aligned at startIndex.
				if (isCentered)
				{
					spriteFont.drawString(screenGraphics, list[i], startIndex
							+ ((width >> 1) - (spriteFont.stringWidth(list[i]) >> 1)),
							linePos);
				}//end if
				else
				{
					spriteFont.drawString(screenGraphics, list[i], startIndex, linePos);
				}//end else
				linePos += 7 + dialogkeywordboxlinespacing;
			}//end if
		}//end for i
	}//end method drawLinesAligned

	private void drawCentered(final Graphics graphics, final String text,
			final int x, final int y,
			final int endX, final int endY,
			final int linespacing,
			final SpriteFont spriteFont)
	{
		// Subtraction binds tighter than the shift, so y is y + (endY - linespacing) / 2. With the
		// arguments from drawCounterText (1, 40, 34, 24, 12), x is 1 + 17 - width / 2 and y is 40
		// + 6 = 46.
		spriteFont.drawString(screenGraphics, text, x+(endX >> 1)
				- (spriteFont.stringWidth(text) >> 1), y+(endY-linespacing >> 1));
	}//end drawCentered

	/**
	 * Draws an entry of the string table centred on the screen.
	 */
	private void drawEntry(final Graphics graphics, final int entryIndex,
			final int y, final SpriteFont font)
	{
		final String s = stringTable[entryIndex];
		final int w = font.stringWidth(s);
		// 240 >> 1 is the centre of the 240 px screen width, which is 120.
		font.drawString(screenGraphics, s, (240 >> 1) - (w >> 1), y);
	}//end method drawEntry

	/**
	 * Runs the pay table animation: slide in, selection, highlight and slide out.
	 */
	public final void clearScreen2() {
		// The row is picked once per run. payTableInitState is cleared again only at the end of
		// the exit slide or by updateTimer2.
		if (payTableInitState == 0) {
			System.out.println(new StringBuffer().append("In payTable ... ").append(questionIndex).toString());
			payTableSelection = pickPayIndex();
			System.out.println(new StringBuffer().append("pay table selection is ").append(payTableSelection).toString());
			payTableInitState = 1;
			animFrame = 0;
		}

		switch (gameSubState) {
		case 0:
			if (redrawMode >= 0 && slideOffset < 60) {
				drawBarAt(49 + slideOffset, 74, 240, 320);
			} else {
				tick();
				redrawMode = 1;
			}

			// The band slides in 10 px per frame, taking six frames to go from x 120 to 180, where
			// the resting frame 0 is drawn.
			if (slideOffset < 60) {
				slideOffset += 10;
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 2, 240 / 2 + slideOffset, 200, 0, 0, 0);
			} else if (animationDone) {
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
				gameSubState++;
				redrawMode = 1;
				animationDone = false;
			} else {
				drawAnimation(screenGraphics, SPRITE_BAND_SPRITE, 3, state, 180, 200, 0, 0, 0,
						false);
			}
			break;
		case 1:
			// redrawMode -1 asks for a one-time background repaint through tick before the frame
			// is drawn.
			if (redrawMode < 0) {
				tick();
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}
			drawBarAt(0, 36, 125, 178);
			SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);

			if (animationDone) {
				gameSubState = 2;
				SPRITE_MENU_ITEM_TEXT.paintFrame(screenGraphics, 5, 64, 130, 0, 0, 0);
				animationDone = false;
				payTableAnimStep = 0;
			}  else {
				drawAnimation(screenGraphics, SPRITE_MENU_ITEM_TEXT, 0, 1, 64, 130, 0, 0, 0, false);
			}
			break;
		case 2:
			if (redrawMode < 0) {
				tick();
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}
			drawBarAt(0, 36, 125, 178);
			SPRITE_MENU_ITEM_TEXT.paintFrame(screenGraphics, payTableAnimStep + 6, 64, 130, 0, 0, 0);
			payTableAnimStep++;
			// Frames are stepped from 6 onward until the count passes 10 - selection. Selection 3
			// shows frames 6 to 13, which is eight frames.
			if (payTableAnimStep > (10 - payTableSelection)) {
				System.out.println(new StringBuffer().append(" payTableSelection Anim ").append(payTableAnimStep)
						.append("..").append(10 - payTableSelection).toString());

				gameSubState = 3;
				redrawMode = 0;
			}
			screenGraphics.setClip(0, 0, 240, 320);
			break;
		case 3:
			if (redrawMode < 0) {
				tick();
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}

			if (!animationDone) {
				drawBarAt(0, 36, 125, 178);
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
				promptShown = true;
				drawAnimation(screenGraphics, SPRITE_MENU_ITEM_TEXT, payTableSelection + 0, 2, 64, 130, 0, 0, 0, false);
			} else if (redrawMode == 0) {
				// This is the final highlight frame for the row; row 3 uses frame 45.
				SPRITE_MENU_ITEM_TEXT.paintFrame(screenGraphics, 25 + 10 * (payTableSelection - 1), 64, 130, 0, 0, 0);
				drawFrame(131, 128);
				redrawMode = 1;
			}
			handlePayTableStep();
			break;

		case 4:
			// The first two exit steps play band frames 1 and 2, and the slide back out starts on
			// the third.
			exitAnimStep++;
			if (exitAnimStep <= 2) {
				tick();
				SPRITE_BAND_SPRITE.paintFrame(screenGraphics, exitAnimStep, 180, 200, 0, 0, 0);
			} else {
				if (redrawMode < 0) {
					tick();
					redrawMode = 0;
				} else {
					drawBarAt(49 + slideOffset, 74, 240, 320);
				}
				// The band slides back 10 px per frame. At 0 the pay table is reset, state 14 is
				// entered and screen 62 is queued.
				if (slideOffset > 0) {
					slideOffset -= 10;
					SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 2, 240 / 2 + slideOffset, 200, 0, 0, 0);
				} else {
					SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 2, 240 / 2, 200, 0, 0, 0);
					slideOffset = 0;
					payTableInitState = 0;
					timerStart = System.currentTimeMillis();
					enterState(14);
					scrollIndex = 4;
					pendingScreen = 62;
					screenChangePending = true;
					transitionPending = true;
				}
			}
			break;
		default:
			break;
		}// end switch

		endFrame();
		drawFrame(131, 128);
	}

	public final void showAnswer() {
		// This acts only on screens 6, 17 and 19. In sub state 3 it starts the exit. In an earlier
		// sub state it skips to sub state 3 with the band already at 60 and redrawMode -1, so the
		// background is repainted once.
		if (gameSubState == 3
				&& (currentScreen == 6 || currentScreen == 17 || currentScreen == 19)) {
			exitAnimStep = 0;
			gameSubState++;
			redrawMode = 1;
			tick();
			SPRITE_BAND_SPRITE.paintFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
		} else if (gameSubState < 3
				&& (currentScreen == 6 || currentScreen == 17 || currentScreen == 19)) {
			gameSubState = 3;
			redrawMode = -1;
			slideOffset = 60;
		}
	}// end method showAnswer

	/**
	 * Sets the prize amount for the current question and returns the pay table row.
	 */
	private int pickPayIndex() {
		// Maps questionIndex to a pay table row from 1 to 10 and sets prizeAmount to 1000 per row.
		// Questions 0 to 3 give row 1 and questions 4 and 5 give row 2. Questions 6 to 13 give row
		// questionIndex - 3, so question 9 gives row 6 and 6000. Question 14 or higher gives row
		// 10.
		if (questionIndex < 4) {
			prizeAmount = 1000;
			return 1;
		}
		if (questionIndex < 6) {
			prizeAmount = 2000;
			return prizeAmount / 1000;
		}

		if (questionIndex < 14) {

			prizeAmount = 1000 * (questionIndex - 3);
			return prizeAmount / 1000;
		}

		prizeAmount = 10000;
		return 10;
	}

	public final void updateTimer2() {
		// Clearing this makes the next pay table run pick its row again; prizeAmount stays 100
		// until then.
		payTableInitState = 0;
		prizeAmount = 100;
	}

	private void drawQuestionState() {

		System.out.println(new StringBuffer().append("question gameSubState: ")
				.append(gameSubState).toString());
		try {
			switch (gameSubState) {
			case 0:
				// Once the countdown is below 10, the result panel in sub state 4 is shown a
				// single time; introShown keeps it from repeating.
				if (countdown < 10 && !introShown) {
					gameSubState = 4;
					introShown = true;
					promptShown = true;
					break;
				}
				// The background is repainted only below y 66, which leaves the HUD strip above it
				// untouched. The full-screen clip is restored right after.
				screenGraphics.setClip(0, 66, 240, 320 - 66);
				SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
				screenGraphics.setClip(0, 0, 240, 320);
				if (needsRedraw) {
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

					for (int i = 0; i < 3; i++) {
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
					}// end for i
					SPRITE_HUD_PANEL.paintFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

					drawCounterText(countdown, 1, 40, 34, 24, 12,
							SPRITE_COUNTER_TEXT);

					drawQuestion();

					needsRedraw = false;
				}//end if
				// highlightedOptions must hold at least optionCount entries.
				for (int k = 0; k < optionCount; k++) {
					if (highlightedOptions[k]) {
						drawChoice(k + 1, 5);
					}
				}
				// Frames keep advancing while countOptions() reports more than zero. After that
				// the sub state moves to 1 with a full redraw.
				if (revealingOptions) {
					if (countOptions() > 0) {
						advanceFrame();
					} else {
						revealingOptions = false;
						gameSubState++;
						needsRedraw = true;
					}
				}
			
				animateEasyPanel();
				break;
			case 1:
				drawHud();
				animateEasyPanel();
				if (debugEnabled) {
					drawHeader();
				}
				drawFrame(131, 181);
				break;
			case 2:
				drawQuestionFrame();
				animateEasyPanel();
				break;
			case 3:
				drawQuestionFrame();
				animateEasyPanel();
				drawFrame(131, 181);
				break;
			case 4:
				drawResultPanel();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any exception is logged and swallowed, so the failed frame is skipped instead of
			// propagating.
			System.out.println(new StringBuffer().append("--Err --- ").append(e).toString());
			e.printStackTrace();
		}// end catch
	}// end method

	/**
	 * Draws the wrapped message and the selectable entries of the result panel.
	 */
	private void drawResultPanel() {
		if (countdown == 1) {
			milestoneFlags[0] = true;
		}

		screenGraphics.setClip(0, 66, 240, 320 - 66);
		SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
		screenGraphics.setClip(0, 0, 240, 320);

		if (needsRedraw) {
			SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
			SPRITE_HUD_PANEL.paintFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(countdown, 1, 40, 34, 24, 12, SPRITE_COUNTER_TEXT);

			needsRedraw = false;
		}//end if

		// The message and level list are drawn once, and resultNeedsDraw must be set again to
		// repaint them.
		if (resultNeedsDraw) {

			SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 76, 120, 193, 0, 0, 0);

			drawQuestion();

			SPRITE_EXTRA_INFO_TEXT.setPalette(1);
			String[] message = SPRITE_EXTRA_INFO_TEXT.wrapText(getString(190), 151);

			int linePos = 191 + dialogkeywordboxlinespacing;
			for (int i = 0; i < message.length; i++) {
				int xPos = 120 - (SPRITE_EXTRA_INFO_TEXT.stringWidth(message[i]) >> 1);
				SPRITE_EXTRA_INFO_TEXT.drawString(screenGraphics, message[i], xPos, linePos);
				linePos += 7 + dialogkeywordboxlinespacing;
			}//end for i

			// draw level selection
			int i = 0;
			int levelCount = levelOrder.length;
			int listTop = linePos + dialogkeywordboxlinespacing * 6;

			SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 86, 120, 186, 0, 0, 0);

			for (; i < levelCount; i++) {
				String currentlevel = stringTable[levelOrder[i]];
				int labelX = 120 - (SPRITE_EXTRA_INFO_TEXT.stringWidth(currentlevel) >> 1) - 1;
				int labelY = listTop + i * (7 + dialogkeywordboxlinespacing);

				// draw highlight if selected
				if (levelIndex == i) {
					// i is always below levelCount here, so the highlight frame is 87 + i.
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 87 + (i % levelCount), 120, 186,
							0, 0, 0);
				}// end if

				// draw text
				SPRITE_EXTRA_INFO_TEXT.drawString(screenGraphics, currentlevel, labelX, labelY);
			}

			// Palette 1 was used only for this panel, so it is put back to 0 for other text.
			SPRITE_EXTRA_INFO_TEXT.setPalette(0);
			resultNeedsDraw = false;
		}//end if

		animateEasyPanel();
		drawFrame(131, 181);
	}// end drawresult()

	/**
	 * Draws a number centred in the given box, adding the counter offset when enabled.
	 */
	public final void drawCounterText(final int value, final int valueOffset,
			final int leftRightOffset,
			final int cacaXOffset, final int charWidth,
			final int yOffset,
			final SpriteFont spriteFont)
	{
		int location = value;
		
		// The offset changes only the number shown, not value itself.
		if (applyCounterOffset)
		{
			location += counterOffset;
		}//end if
	
		drawCentered(screenGraphics,
		new StringBuffer().append(location).append("").toString(),
		valueOffset,leftRightOffset, cacaXOffset,charWidth,yOffset,spriteFont );
	}//end method drawCounterText

	private void drawAnswerPanel() {

		if (countdown != 100 && streakCount != 0) {
			SPRITE_HUD_PANEL.paintFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(countdown, 1, 40, 34, 24, 12, SPRITE_COUNTER_TEXT);

			drawTimer();
		} else {
			SPRITE_HUD_PANEL.paintFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(countdown, 1, 40, 34, 24, 12, SPRITE_COUNTER_TEXT);

			drawTimer();
		}// end else
	}// end method drawAnswerPanel

	/**
	 * Draws the question with the chosen answer (sub state 2) or with the
	 * correct and chosen answers marked (sub state 3).
	 */
	private void drawQuestionFrame() {
		screenGraphics.setClip(0, 66, 240, 320 - 66);
		SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
		screenGraphics.setClip(0, 0, 240, 320);

		// Answer rows are 42 px apart starting at y 175, while the indicator column uses 43 px
		// starting at 169.
		if (selectedAnswer != -1 && gameSubState == 2) {
			if (!animationDone) {
				if (needsRedraw) {
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

					drawAnswerPanel();

					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 1, 120, 175 + 42 * selectedAnswer,
							0, 0, 0);
					drawQuestion();
					drawSlotButtons();

					needsRedraw = false;
				}

				drawAnimation(screenGraphics, SPRITE_DIGIT_CENTER_SHADOW_TEXT, 0, 2, 123, 175 + 42 * selectedAnswer - 4, 0, 0, 0, false);

				for (int i = 0; i < 3; i++) {
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
				}//end for i

				if (animationDone) {
					needsRedraw = true;
				}
			} else {
				if (needsRedraw) {
					// The answer timer starts once, when the selection animation ends.
					if (!answerTimerStarted) {
						answerTimerStarted = true;
						timerStart = System.currentTimeMillis();
					}
					needsRedraw = false;
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

					drawAnswerPanel();
					drawQuestion();
					drawSlotButtons();
				}
			}
		}

		if (gameSubState == 3) {
			if (!animationDone) {
				if (needsRedraw) {
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

					drawAnswerPanel();

					drawQuestion();

					if (selectedAnswer == computeAnswer(questionIndex)) {
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 3, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
					} else {
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 2, 120, 175 + 42 * selectedAnswer, 0, 0, 0);

						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 3, 120, 175 + 42 * computeAnswer(questionIndex), 0, 0, 0);
					}

					drawSlotButtons();
					drawChoice(computeAnswer(questionIndex) + 1, 0);
					if (selectedAnswer != computeAnswer(questionIndex)) {
						drawChoice(selectedAnswer + 1, 3);
					}
					needsRedraw = false;
				}

				drawAnimation(screenGraphics, SPRITE_DIGIT_CENTER_SHADOW_TEXT, 1, 3, 123, 175 + 42 * computeAnswer(questionIndex) - 4, 0, 0, 0, false);
				for (int i = 0; i < 3; i++) {
					if (computeAnswer(questionIndex) == i) {
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
					} else {
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
					}

					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
				}//end for i

				if (animationDone) {
					needsRedraw = true;
					revealDone = true;
				}
				// timerStart is reset on every frame of the reveal, so the time counts from the
				// end of the animation.
				timerStart = System.currentTimeMillis();
			}//end if
			else {
				if (needsRedraw) {
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

					drawAnswerPanel();
					drawQuestion();

					// answeredCorrectly is set only after the reveal animation has finished.
					if (selectedAnswer == computeAnswer(questionIndex)) {
						answeredCorrectly = true;
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 3, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
					} else {
						answeredCorrectly = false;
						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 2, 120, 175 + 42 * selectedAnswer, 0, 0, 0);

						SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 3, 120, 175 + 42 * computeAnswer(questionIndex), 0, 0, 0);
					}//end else

					SPRITE_DIGIT_CENTER_SHADOW_TEXT.paintFrame(screenGraphics, 30, 123, 175 + 42 * computeAnswer(questionIndex) - 4, 0, 0, 0);

					drawChoice(computeAnswer(questionIndex) + 1, 0);
				
					needsRedraw = false;
					drawSlotButtons();
					if (selectedAnswer != computeAnswer(questionIndex)) {
						drawChoice(selectedAnswer + 1, 3);
					}//end if
				}
			}//end else

			if (revealDone) {
				drawFrame(131, 181);
			}
		}
	}//end drawQuestionFrame

}//end class
