/*
 * Drives a fixed 240x320 online-service screen. paint draws the view chosen by the byte state, and
 * keyPressed moves the shared static cursorIndex and changes state. Server work goes through a
 * small circular queue of command numbers: a key action enqueues one or more commands and calls
 * dequeueAndExecute, which sends the first one through ProtocolClient and switches to waiting
 * state -1. The next paint of that state, or of overlay 0, starts a thread on this object. Its run
 * method performs the exchange and reacts to the reply's command code, often by dequeuing the next
 * command. Popups, then the overlay, are drawn above the state view and take keys before it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ScrollText;

public final class Messages implements Runnable {
	/**
	 * Shared by all instances and loaded only once, by the first constructor; the rest of the
	 * class reads its entries by fixed index.
	 */
	public static String[] langStrings = null;

	/**
	 * Starts at 20 and is replaced by the font height plus 2 when the logo image did not load.
	 * drawHeader stacks two bars of this height.
	 */
	private static int headerHeight = 20;

	/**
	 * Height of one table row; follows the font in the same way as headerHeight when the logo is
	 * missing.
	 */
	private static int rowHeight = 16;

	/**
	 * Palette indexed throughout: entry 0 is the page background, 5 is unselected rows and 2 and 3
	 * fill label and value cells.
	 */
	public static final int[] colors = { 0, 2431779, 1253927, 2438201,
			9588225, 3883330, 6311773 };

	/**
	 * Highlight cycle: the selected item uses entry frameCounter % 11, so its colour changes on
	 * every paint.
	 */
	public static final int[] pulseColors = {

	13277957, 12882436, 12421379, 12025603, 11630082, 11234561, 10773504,
			11234561, 11630082, 12025603, 12882436 };

	private static int pageSize = 10;

	/**
	 * Key codes stay -1, matching no real key, until setKeyCodes assigns them.
	 */
	private int selectKey = -1;

	private int altSelectKey = -1;

	private int backKey = -1;

	private int upKey = -1;

	private int downKey = -1;

	private int leftKey = -1;

	private int rightKey = -1;

	private int upKeyAlt = -1;

	private int downKeyAlt = -1;

	private int leftKeyAlt = -1;

	private int rightKeyAlt = -1;

	private GameController host;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Current screen, from -1 (waiting) to 14; both paint and keyPressed switch on it.
	 */
	private byte state;

	/**
	 * Recorded by setState before each change; the back key in state 3 restores it directly.
	 */
	private byte prevState;

	/**
	 * Three fields holding the nickname, the password and a third registration value. In states 5
	 * and 7 their index is the cursorIndex value that focuses them.
	 */
	private TextInputField[] inputFields;

	/**
	 * Length of each of the four cache arrays; resetCaches fills every entry with "-".
	 */
	private static byte cacheSize = 20;

	private static String[] rankCache;

	private static String[] nameCache;

	private static String[] scoreCache;

	private static String[] countryCache;

	private String nickname;

	private String password;

	/**
	 * One display name per slot. A name that starts with langStrings[2] is the default
	 * placeholder, which onSlotChosen treats differently from a stored nickname.
	 */
	private String[] slotNames;

	/**
	 * Stored login value per slot, paired by index with slotNames and used for command 1 when
	 * useStoredCredentials is set.
	 */
	private String[] slotLogins;

	public byte selectedSlot;

	private TextRenderer textDrawer;

	public static TextRenderer font;

	/**
	 * Incremented once per paint; the pulse colour of any highlighted item is derived from it.
	 */
	public static int frameCounter;

	private Image logoImage;

	private Image backgroundImage;

	private Image alphaImage;

	private Image coinImage;

	public static ScrollableList rankList;

	private ProtocolClient serverClient;

	private String[] subMenuOptions;

	private String[] formLabels;

	private String[] tabLabels;

	private String[] menuLabels;

	private String[] statusLabels;

	/**
	 * Holds langStrings indices rather than positions. In state 8 keyPressed switches on
	 * tabIndices[cursorIndex], so reordering this array also reorders the actions.
	 */
	private int[] tabIndices;

	public static String[] slotNameKeys = { "p1", "p2", "p3", "p4" };

	private static String[] slotLoginKeys = { "u1", "u2", "u3", "u4" };

	/**
	 * Set by refresh. While true, state 0 hides the right footer label, ignores the back key and
	 * omits the slot name from the header. Confirming a slot's popup clears it.
	 */
	private boolean loading;

	private boolean pendingAction;

	private String[] profileLines;

	private Image avatarImage;

	/**
	 * While true, the overlay is drawn over everything, keyPressed ignores state keys, and
	 * setState keeps the cursor position.
	 */
	private boolean overlayVisible;

	/**
	 * Text shown by drawMessage. It is static, so the most recent showPopup or showMessage wins.
	 */
	private static String message = "";

	private String[] loadingDots;

	private int dotIndex;

	/**
	 * Cleared at the start of each paint and set only after a waiting view has been drawn. The
	 * worker thread starts only once the waiting screen is on display.
	 */
	private boolean drawn;

	/**
	 * Static cursor shared by all views. setState resets it to 0 unless the overlay is showing.
	 */
	public static byte cursorIndex;

	// Maps a state to the number of entries its up/down keys cycle through
	private Hashtable menuSizes;

	/**
	 * When true, command 1 logs in with the selected slot's stored name and login instead of the
	 * form fields. saveCredentials clears it.
	 */
	private boolean useStoredCredentials;

	/**
	 * Set before a registration. When the reply-4 branch of run empties the queue, this flag makes
	 * it show the popup built from formLabels[0], the nickname and langStrings[29].
	 */
	private boolean loginError;

	/**
	 * Set before a form login. When the reply-4 branch empties the queue, this flag suppresses its
	 * success popup.
	 */
	private boolean syncError;

	/**
	 * Chooses where reply 1 lands: true shows leaderboard state 11 with the cursor on the list,
	 * false shows ranking state 4.
	 */
	private static boolean rankingMode;

	/**
	 * If positive when reply 2 arrives, rankList is scrolled to this row and focused.
	 */
	public static int pendingPage;

	/**
	 * One-based rank of the first row on the current 20-row page; for example, the second page
	 * starts at 21.
	 */
	public static int pageStart = 1;

	public static int totalPlayers = 1;

	/**
	 * Queue read index. When it equals queueTail the queue is empty. Both indices wrap at
	 * queueSize.
	 */
	private static int queueHead;

	private static int queueTail;

	private static int queueSize = 10;

	// Circular queue of pending server commands
	private static int[] commandQueue = new int[10];

	/**
	 * Inclusive rank range sent with commands 2 and 10. It must be set before dequeueAndExecute,
	 * which reads it at once.
	 */
	private static int rangeStart;

	private static int rangeEnd;

	/**
	 * Becomes true after run's first exchange. Until then, every sent command also raises the
	 * langStrings[87] popup.
	 */
	private static boolean started;

	/**
	 * Selects the overlay content: 0 is a waiting box that starts the worker thread, 1 is another
	 * player's profile.
	 */
	private byte overlayType;

	/**
	 * Volatile because the painting thread checks it and the worker thread clears it when it
	 * finishes.
	 */
	private volatile boolean running;

	private static boolean dirty;

	private static boolean needsRedraw;

	/**
	 * Shown in balance state 12 and replaced from the reply-10 fields.
	 */
	private static int coins = 666;

	/**
	 * First visible line of the help text in state 13. paint stores back the value returned by
	 * drawScrolledText.
	 */
	private static int scrollOffset;

	private boolean popupShowing;

	/**
	 * 0 is a notice dismissed by select, 1 asks to reset the slot, with altSelectKey to accept and
	 * backKey to cancel.
	 */
	private byte popupType;

	/**
	 * Builds labels from the language table, loads images, seeds the ranking list, allocates
	 * caches and input fields, registers cursor-cycle sizes and loads slot names. Resource
	 * failures are caught and printed, so fields assigned after the failing step in the try block
	 * stay null.
	 */
	public Messages(GameController host, TextRenderer font,
			TextRenderer textDrawer, int mode) {

		this.overlayVisible = false;
		this.nickname = "";
		this.password = "";
		this.selectedSlot = 0;
		new ScrollText();
		this.loadingDots = new String[] { "...", ".....", "......." };
		this.dotIndex = 0;
		this.running = false;
		this.serverClient = new ProtocolClient(147);
		ProtocolClient.setBaseUrl("http://scores.example/status/check.php");
		final Messages this_ = this;
		try {
			// Joins entries 17, 18 and 20 with newlines into entry 17, which state 13 scrolls as
			// one text. The null guard keeps a later instance from joining them twice.
			if (langStrings == null) {
				langStrings = ResourceLoader.loadStrings("/res/TxtLemonLive.lang");
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(langStrings[17]);
				buffer.append("\n");
				buffer.append(langStrings[18]);
				buffer.append("\n");
				buffer.append(langStrings[20]);
				langStrings[17] = buffer.toString();
			}
			this_.statusLabels = new String[] { langStrings[43],
					langStrings[44], langStrings[45], langStrings[46],
					langStrings[47], langStrings[49], langStrings[50],
					langStrings[52] };
			this_.menuLabels = new String[] { langStrings[4], langStrings[7],
					langStrings[9], langStrings[59], langStrings[16],
					langStrings[104] };
			this_.subMenuOptions = new String[] { langStrings[10],
					langStrings[11] };
			this_.formLabels = new String[] { langStrings[13], langStrings[14],
					langStrings[15] };
			// Each value is a langStrings index; tabLabels gets the matching strings in the same
			// order.
			this_.tabIndices = new int[] { 6, 8, 9, 16 };
			this_.tabLabels = new String[this_.tabIndices.length];
			for (int index = 0; index < this_.tabIndices.length; index++)
				this_.tabLabels[index] = langStrings[this_.tabIndices[index]];
			this_.logoImage = Image.createImage("/res/live.png");
			this_.backgroundImage = Image.createImage("/res/bg_live.png");
			this_.alphaImage = Image.createImage("/res/alpha.png");
			this_.coinImage = Image.createImage("/res/cion.png");
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		Messages.font = font;
		this_.textDrawer = textDrawer;
		// Without a logo, the header shows text, so both bar heights follow the font. For example,
		// a 12-pixel font gives 14.
		if (logoImage == null) {
			headerHeight = font.getFontHeight() + 2;
			rowHeight = font.getFontHeight() + 2;
		}
		// The list covers the whole screen at first; each ranking view resizes and repositions it
		// before painting. It starts with twenty sample rows with column widths 25, 160 and 60.
		rankList = new ScrollableList(0, 74, 240, 320, this_.textDrawer);
		rankList.setData(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
				"20" }, new String[] { "Aster", "Bruno", "Cato", "Delia",
				"Enzo", "Flora", "Gael", "Hugo Nadal", "Ines",
				"Jonas", "Kira", "Leon", "Mara", "Nico", "Olga",
				"Pablo666", "Quinn", "Rosa", "Saul", "Tara" }, new String[] {
				"18932", "18332", "17423", "16978", "16515", "15900", "15217",
				"14008", "13549", "11285", "10721", "9812", "5513", "3114",
				"2215", "666", "517", "429", "341", "220" }, new int[] { 25,
				160, 60 }, 16);
		nameCache = new String[Messages.cacheSize];
		scoreCache = new String[Messages.cacheSize];
		countryCache = new String[Messages.cacheSize];
		Messages.rankCache = new String[Messages.cacheSize];
		// resetCaches writes into all four arrays, so they must be allocated first.
		resetCaches();
		this_.host = host;
		this_.inputFields = new TextInputField[3];
		this_.inputFields[0] = new TextInputField(this_.textDrawer, 10, 12,
				false);
		// Field 0 starts focused to match cursorIndex 0.
		this_.inputFields[0].focused = true;
		Messages.cursorIndex = 0;
		this_.inputFields[1] = new TextInputField(this_.textDrawer, 10, 12, true);
		this_.inputFields[2] = new TextInputField(this_.textDrawer, 32, 12,
				false);
		this_.inputFields[0].setBackgroundColors(Messages.colors[3], 16711680, Messages.colors[3],
				Messages.colors[6]);
		this_.inputFields[1].setBackgroundColors(Messages.colors[3], 16711680, Messages.colors[3],
				Messages.colors[6]);
		this_.inputFields[2].setBackgroundColors(Messages.colors[3], 16711680, Messages.colors[3],
				Messages.colors[6]);
		// Registers how many entries up and down cycle through in each state: the tab count for 8,
		// the menu count for 9, four slots for 0 and three fields for 7 and 5. keyPressed reads
		// these generically.
		mapKeyAction(8, tabLabels.length);
		mapKeyAction(9, menuLabels.length);
		mapKeyAction(0, 4);
		mapKeyAction(7, 3);
		mapKeyAction(5, 3);
		// Default placeholder names, such as langStrings[2] followed by "1" for the first slot.
		// onSlotChosen recognises a default by this prefix.
		slotNames = new String[] {

		new StringBuffer().append(langStrings[2]).append("1").toString(),
				new StringBuffer().append(langStrings[2]).append("2")
						.toString(),
				new StringBuffer().append(langStrings[2]).append("3")
						.toString(),
				new StringBuffer().append(langStrings[2]).append("4")
						.toString() };
		slotLogins = new String[4];
		// Stored values override the defaults just built.
		loadSlotNames();
	}

	/**
	 * Reads all four slot names and logins from the "Live" store. A null or empty stored name
	 * falls back to the numbered placeholder, and a null login becomes "". The returned arrays
	 * index straight into the four-entry slot arrays.
	 */
	private void loadSlotNames() {
		final String[] names = LocalStorage.read("Live", slotNameKeys);
		for (int index = 0; index < names.length; index++)
			slotNames[index] = names[index] != null && !names[index].equals("") ? names[index]
					: new StringBuffer().append(langStrings[2])
							.append(index + 1).toString();
		final String[] logins = LocalStorage.read("Live", slotLoginKeys);
		for (int index = 0; index < logins.length; index++)
			slotLogins[index] = logins[index] == null ? "" : logins[index];
	}

	/**
	 * Writes only the selected slot's name and login, each as a separate single-key write to the
	 * "Live" store.
	 */
	private void saveSlotNames() {
		final Messages messages = this;
		LocalStorage.write("Live", new String[] { messages.slotNameKeys[messages.selectedSlot] },
				new String[] { messages.slotNames[messages.selectedSlot] });
		LocalStorage.write("Live", new String[] { messages.slotLoginKeys[messages.selectedSlot] },
				new String[] { messages.slotLogins[messages.selectedSlot] });
	}

	/**
	 * Marks the list as loading and opens the slot list, which also reloads the stored names.
	 */
	public final void refresh() {
		this.loading = true;
		setState(0);
	}

	/**
	 * Routes to the menu for the selected slot. A name not starting with the placeholder prefix
	 * holds a real nickname and opens account menu 9. A placeholder opens tab menu 8, whose
	 * entries include the login form.
	 */
	public final void onSlotChosen() {
		this.pendingAction = false;
		final boolean isEmpty = !this.slotNames[this.selectedSlot]
				.startsWith(this.langStrings[2]);
		if (isEmpty)
			setState(9);
		else
			setState(8);
	}

	/**
	 * Order matters here: the cursor reset must come before refreshInputFocus so that focus
	 * follows the new cursor. Entering error state 2 closes any overlay. Entering state 0 also
	 * reloads slot names from storage.
	 */
	private void setState(final int newState) {
		if (!this.overlayVisible)
			cursorIndex = 0;
		if (newState == 2)
			this.overlayVisible = false;
		this.prevState = this.state;
		this.state = (byte) newState;
		if (newState == 0) {
			cursorIndex = 0;
			loadSlotNames();
		}
		refreshInputFocus();
	}

	/**
	 * Assigns one fixed set of codes: soft keys -6 and -7, select -5, arrow keys -1 to -4, and
	 * numeric keys 2, 4, 6 and 8 (codes 50, 52, 54, 56) as alternative directions.
	 */
	public final void setKeyCodes(final int select, final int altSelect,
			final int back, final int up, final int down, final int left,
			final int right, final int upAlt, final int downAlt,
			final int leftAlt, final int rightAlt) {
		this.selectKey = -5;
		this.altSelectKey = -6;
		this.backKey = -7;
		this.rightKey = -4;
		this.upKey = -1;
		this.downKey = -2;
		this.leftKey = -3;
		this.rightKey = -4;
		this.upKeyAlt = 50;
		this.leftKeyAlt = 52;
		this.rightKeyAlt = 54;
		this.downKeyAlt = 56;
	}

	private String currentSlotName() {
		return this.slotNames[this.selectedSlot];
	}

	/**
	 * Clears the screen, draws the current state's view, then a popup if one is showing, then the
	 * overlay, which returns early. Anchor values used here are MIDP Graphics constants, for
	 * example 20 for TOP|LEFT, 17 for TOP|HCENTER, 3 for HCENTER|VCENTER, 6 for VCENTER|LEFT and
	 * 10 for VCENTER|RIGHT.
	 */
	public final void paint(final Graphics graphics) {
		frameCounter++;
		this.drawn = false;
		DrawUtil.fillAligned(graphics, 0, 0, 240, 320, 20, Messages.colors[0], false);
		switch (this.state) {
		// Waiting screen shown after dequeueAndExecute. Once it has been drawn, a worker thread
		// runs the queued request, unless a popup is open or a worker is already running.
		case -1: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			// Centres the text in the space below the header. For example, drawSection returns 40
			// with 20-pixel bars, giving a top of (320-40)/2 = 140.
			final int top = (320 - messages.drawSection(graphicsCopy,
					messages.langStrings[21], null)) / 2;
			Messages.font.drawString(graphicsCopy, String.valueOf(
					messages.langStrings[21].toUpperCase()).concat(
					String.valueOf(messages.loadingDots[0])), 120, top, 17);
			drawFooter(graphicsCopy, null, messages.langStrings[100]);
			Messages.font.drawString(graphicsCopy, messages.loadingDots[messages.dotIndex],
					120, top + Messages.font.getLineHeight(), 17);
			// Cycles 0, 1, 2, 0 so each frame shows a longer row of dots.
			messages.dotIndex++;
			if (messages.dotIndex >= messages.loadingDots.length)
				messages.dotIndex = 0;
			this.drawn = true;

			if (shouldStartThread()) {
				running = true;
				new Thread(this).start();
			}
			break;
		}
		// Slot list: four names, with the cursor row pulsing.
		case 0: {
			final int top = drawSection(graphics, langStrings[1].toUpperCase(),
					langStrings[73]);
			drawList(graphics, slotNames, cursorIndex, top);
			if (loading)
				drawFooter(graphics, langStrings[32], null);
			else {
				drawFooter(graphics, langStrings[32], langStrings[100]);
			}
			break;
		}
		case 1: {
			final int top = drawSection(graphics, langStrings[6],
					langStrings[75]);
			drawList(graphics, subMenuOptions, cursorIndex, top);
			drawFooter(graphics, langStrings[32], langStrings[31]);
			break;
		}
		// Error view: the last protocol error is wrapped to 220 pixels. The height is lines times
		// font height plus 30; for example, 3 lines of 12 pixels give 66 and a top of (320-66)/2 =
		// 127.
		case 2: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			final String header = "ERROR";
			messages.drawSection(graphicsCopy, header, null);
			final int lines = (messages.textDrawer.wrapLines(
					ProtocolClient.lastError.toCharArray(), 220).length * messages.textDrawer
					.getFontHeight()) + 30;
			final int top = (320 - lines) / 2;
			messages.textDrawer.drawWrappedString(graphicsCopy, ProtocolClient.lastError, 10, top, 220,
					lines, 17);
			drawFooter(graphics, null, langStrings[31]);
			break;
		}
		// Ranking view: cursor 0 means the list, 1 means the pager row below it.
		case 4: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			int top = drawSection(graphicsCopy, 
					messages.tabLabels[1], null);
			// Fits the list between the game-name row and the pager row above the footer. For
			// example, top 40, rowHeight 16 and a 12-pixel font give 320-40-32-2-16 = 230.
			rankList.setSize(240, 320 - top - (rowHeight << 1) - 2 - footerHeight());
			rankList.setPosition(0, top + rowHeight);
			rankList.paint(graphicsCopy);
			messages.drawHeader(graphicsCopy, messages.tabLabels[1]);
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, rowHeight, 20,
					Messages.colors[5], false);
			
			Messages.font.drawChars(graphicsCopy, messages.host.getGameName()
					.toUpperCase().toCharArray(), 120, top + (rowHeight >> 1),
					3);
			// visibleHeight is read after paint, so the pager row sits right under the rows
			// actually drawn.
			top += rowHeight + rankList.visibleHeight;
			DrawUtil.fillAligned(
					graphicsCopy,
					0,
					top,
					240,
					rowHeight + 2,
					20,
					cursorIndex == 1 ? Messages.pulseColors[Messages.frameCounter
							% Messages.pulseColors.length] : Messages.colors[5],
					false);
			// "<<" appears only when an earlier page exists, and ">>" only when at least one rank
			// lies past this 20-row page. The range text always spans 20 ranks, for example
			// "showing 21-40".
			if (pageStart > 1)
				messages.textDrawer.drawStyledChars(graphicsCopy, 0, "<<".toCharArray(), 4,
						top + (rowHeight >> 1), 6);
			if (pageStart + 20 < totalPlayers)
				messages.textDrawer.drawStyledChars(graphicsCopy, 0, ">>".toCharArray(), 236,
						top + (rowHeight >> 1), 10);
			final String rangeText = new StringBuffer().append("showing ")
					.append(pageStart).append("-").append(pageStart + 19)
					.append(" of ").append(totalPlayers).append(" players")
					.toString();
			messages.textDrawer.drawStyledChars(graphicsCopy, 0, rangeText.toCharArray(), 120,
					top + (rowHeight >> 1), 3);
			if (cursorIndex == 0)
				drawFooter(graphics, langStrings[99], langStrings[31]);
			else {
				drawFooter(graphics, null, langStrings[31]);
			}
			break;
		}
		// Login (5) and registration (7) forms share one layout of three rows. In state 5 the
		// third row is a button rather than a text field.
		case 5:
		case 7: {
			final int top = drawSection(graphics,
					subMenuOptions[state == 7 ? 1 : 0], null);
			final int lineHeight = font.getFontHeight() + 5;
			// Vertical step per row: a label line plus a field, each fontHeight+5, plus 10. For
			// example, a 12-pixel font gives 17*2+10 = 44. The first row is centred using four
			// such steps.
			final int rowStep = (lineHeight << 1) + 10;
			int posY = top
					+ (screenHeight - top - (rowStep << 2) - font.getFontHeight()) / 2;
			for (int index = 0; index < 3; index++) {
				final String label = formLabels[index];
				final int x = (screenWidth - inputFields[index].width) / 2;
				if (state == 5 && index == 2) {
					textDrawer.drawString(graphics, langStrings[41], x, posY,
							Graphics.TOP | Graphics.LEFT);
					posY += font.getFontHeight() + 5;
					// Subtraction binds tighter than the shift, so the x is (240 - width) / 2; the
					// button box reuses field 1's width.
					DrawUtil.fillAligned(graphics, 240 - inputFields[1].width >> 1, posY,
									inputFields[1].width,
									inputFields[index].height, Graphics.TOP
											| Graphics.LEFT, Messages.colors[6],
									false);
					if (index == cursorIndex)
						DrawUtil.strokeAligned(graphics, 240 - inputFields[1].width >> 1,
								posY, inputFields[1].width,
								inputFields[index].height, Graphics.TOP
										| Graphics.LEFT,
								Messages.pulseColors[Messages.frameCounter
										% Messages.pulseColors.length], 2);
					else
						DrawUtil.strokeAligned(graphics, 240 - inputFields[1].width >> 1,
								posY, inputFields[1].width,
								inputFields[index].height, Graphics.TOP
										| Graphics.LEFT,
								Messages.colors[5], 2);
					inputFields[index].drawButton(graphics, x, posY, langStrings[42]);
				} else {
					textDrawer.drawChars(graphics, label.toCharArray(), x, posY,
							Graphics.TOP | Graphics.LEFT);
					if (index == cursorIndex)
						inputFields[index].draw(graphics, screenWidth, posY
								+ font.getFontHeight() + 1,
								Messages.pulseColors[Messages.frameCounter
										% Messages.pulseColors.length]);
					else
						inputFields[index].draw(graphics, screenWidth, posY
								+ font.getFontHeight() + 1, Messages.pulseColors[5]);
				}
				posY += rowStep;
			}
			// The footer's left label tells what the soft key will do: register, log in, or, with
			// the cursor on the button, the langStrings[32] action.
			if (state == 7) {
				textDrawer.drawWrappedChars(graphics, langStrings[76].toCharArray(), 10, posY,
						220, 40, Graphics.TOP | Graphics.HCENTER);
				drawFooter(graphics, langStrings[103], langStrings[31]);
			} else if (cursorIndex != 2)
				drawFooter(graphics, langStrings[33], langStrings[31]);
			else
				drawFooter(graphics, langStrings[32], langStrings[31]);
			break;
		}
		case 6: {
			drawFooter(graphics, langStrings[30], null);
			break;
		}
		// Account menu 9 and tab menu 8. The subtitle for state 9 is langStrings[88 +
		// cursorIndex], so the six entries select help strings 88 to 93.
		case 8:
		case 9: {
			// Runs before the subtitle lookup, so the sixth menu entry (88 + 5 = 93) shows
			// langStrings[96].
			langStrings[93] = langStrings[96];
			final int top = drawSection(
					graphics,
					langStrings[40],
					state == 9 ? langStrings[88 + cursorIndex]
							: langStrings[74]);
			drawList(graphics, state == 9 ? menuLabels : tabLabels, cursorIndex,
					top);
			drawFooter(graphics, langStrings[32], langStrings[37]);
			break; 
		}
		// Own profile built from profileLines. Row 1 has no label and leaves room on its right for
		// the avatar, which is clipped to a 64x64 box at the right edge.
		case 10: {
			final String[] lines = profileLines;
			final Image avatar = avatarImage;
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			final boolean hasAvatar = avatar != null;
			int top = messages.drawSection(graphicsCopy, messages.menuLabels[0], null);
			messages.textDrawer.stringWidth(messages.statusLabels[0]);
			messages.drawRow(graphicsCopy, messages.statusLabels[0], lines[0], 240, 0, top, 0);
			
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, "", lines[1], 240, hasAvatar ? avatar.getWidth() : 0,
					top, 1);
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[2], lines[2], 240, 0, top, 2);
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[3], lines[3], 240, 0, top, 3);
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[4], lines[4], 240, 0, top, 4);
			top += (rowHeight + 1);
			if (hasAvatar) {
				// The clip starts at 172 and the image is right-anchored at 236 (24 is TOP|RIGHT),
				// giving a 64-pixel box.
				graphicsCopy.setClip(172, (headerHeight << 1) + 4, 64, 64);
				graphicsCopy.drawImage(avatar, 236, (headerHeight << 1) + 4, 24);
				DrawUtil.strokeAligned(graphicsCopy, 236, (headerHeight << 1) + 4, 64, 64,
						24, 16777215, 1);
			}
			// A sub-header bar (langStrings[48]) separates the first five rows from rows 5 to 7.
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, headerHeight, 20,
					Messages.colors[1], false);
			DrawUtil.drawGuideLine(graphicsCopy, 0, top, 240, top, Messages.colors[6]);
			final String upper = messages.langStrings[48].toUpperCase();
			Messages.font.drawStyledChars(graphicsCopy, 0, upper.toCharArray(), 8,
					top + (headerHeight >> 1), 6);
			top += (headerHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[5], lines[5], 240, 0, top, 5);
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[6], lines[6], 240, 0, top, 6);
			top += (rowHeight + 1);
			messages.drawRow(graphicsCopy, messages.statusLabels[7], lines[7], 240, 0, top, 7);
			
			drawFooter(graphics, null, langStrings[31]);
			break;
		}
		// Leaderboard view. Cursor 0 and 1 are the two tab buttons, 2 is the list and 3 is the
		// pager row.
		case 11: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			String header = messages.menuLabels[1];
			int top = messages.drawSection(graphicsCopy, header, null);
			messages.rankList.setSize(240, 320 - top - messages.rowHeight * 3 - 3
					- messages.footerHeight());
			messages.rankList.setPosition(0, top + (messages.rowHeight << 1) + 1);
			messages.rankList.paint(graphicsCopy);
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, messages.rowHeight, 20, Messages.colors[5],
					false);
			Messages.font.drawChars(graphicsCopy, messages.host.getGameName()
					.toUpperCase().toCharArray(), 120, top + (messages.rowHeight >> 1),
					Graphics.HCENTER | Graphics.VCENTER);
			top += messages.rowHeight + 1;
			// Two half-width buttons, the left one from x 0 and the right one anchored at the
			// right edge, 119 wide, leaving a one-pixel gap.
			DrawUtil.fillAligned(graphicsCopy, 0, top, 120, messages.rowHeight, Graphics.TOP
					| Graphics.LEFT,
					cursorIndex == 0 ? Messages.pulseColors[Messages.frameCounter
							% Messages.pulseColors.length] : Messages.colors[5], false);
			DrawUtil.fillAligned(graphicsCopy, 240, top, 119, messages.rowHeight, Graphics.TOP
					| Graphics.RIGHT,
					cursorIndex == 1 ? Messages.pulseColors[Messages.frameCounter
							% Messages.pulseColors.length] : Messages.colors[5], false);
			Messages.font.drawScrolling(0, graphicsCopy,
					messages.tabLabels[1].toUpperCase(), 120, 60, top
							+ (rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			Messages.font.drawScrolling(1, graphicsCopy,
					messages.menuLabels[1].toUpperCase(), 115, 180, top
							+ (rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			top += rowHeight + rankList.visibleHeight;
			DrawUtil.fillAligned(graphicsCopy,
							0,
							top,
							240,
							rowHeight + 2,
							Graphics.TOP | Graphics.LEFT,
							cursorIndex == 3 ? Messages.pulseColors[Messages.frameCounter
									% Messages.pulseColors.length]
									: Messages.colors[5], false);
			if (pageStart > 1)
				messages.textDrawer.drawStyledChars(graphicsCopy, 0, "<<".toCharArray(), 4,
						top + (messages.rowHeight >> 1), 6);
			// nameCache.length is 20, so ">>" shows while pageStart + 20 <= totalPlayers. For
			// example, page 1 of 21 players shows it.
			if (pageStart < totalPlayers && pageStart + nameCache.length < totalPlayers + 1)
				messages.textDrawer.drawStyledChars(graphicsCopy, 0, ">>".toCharArray(), 236,
						top + (messages.rowHeight >> 1), 10);
			header = new StringBuffer().append("showing ").append(pageStart)
					.append("-").append(pageStart + 19).append(" of ")
					.append(totalPlayers).append(" players").toString();
			messages.textDrawer.drawStyledChars(graphicsCopy, 0, header.toCharArray(), 120, top
					+ (messages.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			if (cursorIndex == 2)
				drawFooter(graphics, langStrings[99], langStrings[31]);
			else if (cursorIndex == 3)
				drawFooter(graphics, null, langStrings[31]);
			else {
				drawFooter(graphics, langStrings[32], langStrings[31]);
			}
			break;
		}
		// Balance view: a coin line on a pulsing bar, a sub-header, a price row and, when coins is
		// 0, an extra offer text.
		case 12: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			final String header = messages.menuLabels[3];
			int top = messages.drawSection(graphicsCopy, header, null);
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, 10 + (messages.rowHeight << 1), Graphics.TOP | Graphics.LEFT,
					Messages.colors[2], false);
			int color = 3162176;
			if (cursorIndex == 0)
				color = Messages.pulseColors[Messages.frameCounter
						% Messages.pulseColors.length];
			DrawUtil.fillAligned(graphicsCopy, 120, top + 10 + (messages.rowHeight << 1) - 5, 120,
					messages.rowHeight, Graphics.BOTTOM | Graphics.HCENTER, color, false);
			// The label is right-aligned to end where the coin number begins: 112 minus the width
			// of " " plus the coin count.
			messages.textDrawer.drawString(graphicsCopy, langStrings[57],
					112 - font.charsWidth(new StringBuffer().append(" ")
							.append(coins).toString().toCharArray()), top + 6,
					Graphics.TOP | Graphics.RIGHT);
			Messages.font.drawChars(graphicsCopy, new StringBuffer().append(" ")
					.append(coins).toString().toCharArray(), 112, top + 6,
					Graphics.TOP | Graphics.RIGHT);
			graphicsCopy.setClip(0, 0, 240, 320);
			graphicsCopy.drawImage(coinImage, 120, top + 5, Graphics.TOP
					| Graphics.HCENTER);
			Messages.font.drawString(graphicsCopy, langStrings[50].toUpperCase(),
					128, top + 6, Graphics.TOP | Graphics.LEFT);
			if (coins == 0)
				Messages.font.drawChars(graphicsCopy, langStrings[59].toUpperCase()
						.toCharArray(), 120, top + 10 + (messages.rowHeight << 1) - 5
						- (messages.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			else
				Messages.font.drawChars(graphicsCopy, langStrings[59].toUpperCase()
						.toCharArray(), 120, top + 10 + (messages.rowHeight << 1) - 5
						- (messages.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			// Each block advances top by its own height plus one separating pixel.
			top += 10 + (messages.rowHeight << 1) + 1;
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, headerHeight, Graphics.TOP
					| Graphics.LEFT, Messages.colors[1], false);
			DrawUtil.drawGuideLine(graphicsCopy, 0, top, 240, top, Messages.colors[6]);
			Messages.font.drawChars(graphicsCopy,
					langStrings[61].toUpperCase().toCharArray(), 8, top
							+ (headerHeight >> 1), Graphics.VCENTER
							| Graphics.LEFT);
			top += headerHeight + 1;
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, messages.rowHeight << 1, Graphics.TOP
					| Graphics.LEFT, 1186332, false);
			DrawUtil.drawGuideLine(graphicsCopy, 0, top, 240, top, Messages.colors[3]);
			messages.textDrawer.drawChars(graphicsCopy, langStrings[63].toCharArray(),
					120, top + 5, Graphics.TOP | Graphics.HCENTER);
			messages.textDrawer.drawChars(graphicsCopy, langStrings[62].toCharArray(),
					128, top + 20, Graphics.TOP | Graphics.HCENTER);
			graphicsCopy.setClip(0, 0, 240, 320);
			graphicsCopy.drawImage(coinImage,
					240 - messages.textDrawer.charsWidth(langStrings[62].toCharArray())
							>> 1, top + 19, Graphics.TOP | Graphics.HCENTER);
			top += (messages.rowHeight << 1) + 1;
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, (messages.rowHeight << 3) - messages.rowHeight,
					Graphics.TOP | Graphics.LEFT, Messages.colors[2], false);
			top += 8;
			if (coins == 0) {
				top += 8;
				messages.textDrawer.drawChars(graphicsCopy,
						new StringBuffer().append(langStrings[57]).append("$")
								.append(5000).toString().toCharArray(), 120,
						top, Graphics.TOP | Graphics.HCENTER);
				top += 16;
				messages.textDrawer.drawWrappedChars(graphicsCopy, langStrings[64].toCharArray(),
						40, top, 160, 50, Graphics.TOP | Graphics.HCENTER);
			}
			drawFooter(graphics, langStrings[32], langStrings[31]);
			break;
		}
		// Scrolling help text, which is the joined langStrings[17].
		case 13: {
			final Graphics graphicsCopy = graphics;
			final Messages messages = this;
			int top = drawSection(graphicsCopy, messages.menuLabels[4],
					null);
			messages.textDrawer.setStyle(2);
			DrawUtil.fillAligned(graphicsCopy, 0, top, 240, 320, Graphics.TOP | Graphics.LEFT,
					Messages.colors[0], false);
			top += messages.rowHeight + (messages.rowHeight >> 1);
			final int height = 320 - top - footerHeight();
			// The returned offset replaces scrollOffset, so the renderer decides how far the key
			// presses can actually scroll.
			scrollOffset = messages.textDrawer
					.drawScrolledText(graphicsCopy, langStrings[17].toCharArray(), 8,
							top, 224, height, Graphics.TOP | Graphics.LEFT,
							scrollOffset, 7, 16777215);
			drawFooter(graphics, null, langStrings[31]);
			break;
		}
		// Message screen using the same text as popups.
		case 14: {
			drawMessage(graphics);
			drawFooter(graphics, langStrings[30], null);
			break;
		}
		}
		// Drawn after the state view so it covers it. The footer labels follow popupType.
		if (popupShowing) {
			drawMessage(graphics);
			switch (popupType) {
			case 0:
				drawFooter(graphics, langStrings[30], null);
				break;
			case 1:
				drawFooter(graphics, langStrings[101],
						langStrings[102]);
				break;
			}
		}
		// The screen is dimmed by tiling alphaImage over it, then the box is drawn. Both cases
		// return, so nothing is painted after them.
		if (overlayVisible) {
			drawTiledImage(graphics, alphaImage, 0, 0, 240, 320);
			switch (overlayType) {
			case 0: {
				final Graphics graphicsCopy = graphics;
				final Messages messages = this;
				// Box height is one bar plus six rows of rowHeight+2. For example, 20+1+18*6 =
				// 129, centred at (320-129)/2 = 95.
				final int height = headerHeight + 1
						+ ((rowHeight + 2) * 6);
				final int top = (320 - height) / 2;
				int y = top + 1;
				DrawUtil.fillAligned(graphicsCopy, 12, y, 216, height, Graphics.TOP
						| Graphics.LEFT, Messages.colors[0], false);
				y++;
				DrawUtil.fillAligned(graphicsCopy, 13, y, 214, headerHeight, Graphics.TOP
						| Graphics.LEFT, Messages.colors[4], false);
				messages.textDrawer.drawScrolling(0, graphicsCopy, messages.langStrings[69],
						211, 16, y + (headerHeight >> 1), 6);
				y += headerHeight + 1;
				final int messageY = y + (height - (Messages.font.getFontHeight() << 1)) / 2
						- 10;
				messages.textDrawer.drawChars(graphicsCopy, messages.langStrings[70]
						.toCharArray(), 120, messageY, Graphics.HCENTER | Graphics.VCENTER);
				messages.textDrawer.drawChars(graphicsCopy, messages.langStrings[71]
						.toCharArray(), 120, messageY + messages.textDrawer.getFontHeight(),
						Graphics.HCENTER | Graphics.VCENTER);
				messages.textDrawer.drawString(graphicsCopy,
						messages.loadingDots[messages.dotIndex], 120, messageY
								+ (messages.textDrawer.getLineHeight() << 1),
						Graphics.HCENTER | Graphics.VCENTER);
				messages.dotIndex++;
				if (messages.dotIndex >= messages.loadingDots.length)
					messages.dotIndex = 0;
				drawn = true;
				// Like state -1, the waiting box starts the worker once it has been drawn. This is
				// how requests launched with showOverlay(0) get executed.
				if (shouldStartThread()) {
					running = true;
					new Thread(this).start();
				}
				return;
			}
			// Another player's profile, filled by fillProfileLines from reply 6. Select or back
			// closes it in keyPressed.
			case 1: {
				
				final String[] lines = profileLines;
				final Image avatar = avatarImage;
				final Graphics graphicsCopy = graphics;
				final Messages messages = this;
				final boolean hasAvatar = avatar != null;
				final int height = headerHeight + 1
						+ ((rowHeight + 2) * 6);
				final int top = (320 - height) / 2;
				int y = top + 1;
				DrawUtil.fillAligned(graphicsCopy, 12, y, 216, height, Graphics.TOP
						| Graphics.LEFT, Messages.colors[0], false);
				y++;
				DrawUtil.fillAligned(graphicsCopy, 13, y, 214, headerHeight, Graphics.TOP
						| Graphics.LEFT, Messages.colors[4], false);
				Messages.font.drawChars(graphicsCopy, lines[0].toUpperCase().toCharArray(),
						16, y + (headerHeight >> 1), 6);
				y += headerHeight + 1;
				messages.drawRow(graphicsCopy, "", lines[1], 214, hasAvatar ? avatar
						.getWidth() : 0, y, 1);
				y += rowHeight + 1;
				messages.drawRow(graphicsCopy, messages.statusLabels[2], lines[2], 214,
						13, y, 2);
				y += rowHeight + 1;
				messages.drawRow(graphicsCopy, messages.statusLabels[3], lines[3], 214,
						13, y, 3);
				y += rowHeight + 1;
				messages.drawRow(graphicsCopy, messages.statusLabels[4], lines[4], 214,
						13, y, 4);
				y += rowHeight + 1;
				messages.drawRow(graphicsCopy, messages.statusLabels[5], lines[5], 214,
						13, y, 5);
				y += rowHeight + 1;
				messages.drawRow(graphicsCopy, messages.statusLabels[7], lines[7], 214,
						13, y, 7);
				if (hasAvatar) {
					graphicsCopy.setClip(223 - avatar.getWidth(), top
							+ headerHeight + 4, 64, 64);
					graphicsCopy.drawImage(avatar, 223, top + headerHeight + 4,
							Graphics.TOP | Graphics.RIGHT);
					DrawUtil.strokeAligned(graphicsCopy, 223, top + headerHeight + 4,
							avatar.getWidth(), avatar.getHeight(), Graphics.TOP
									| Graphics.RIGHT, 16777215, 1);
				}				
				drawFooter(graphics, null, langStrings[36]);
				return;
			}
			}
		}
	}

	/**
	 * Routes text to a type-0 popup; the second argument is not read.
	 */
	private void showMessage(String text, final int unused) {
		Messages.message = text;
		showPopup(Messages.message, (byte) 0);
	}

	/**
	 * Title bar plus wrapped text starting at 160 - 2*rowHeight, for example 128.
	 */
	private void drawMessage(final Graphics graphics) {
		drawSection(graphics, langStrings[25], null);
		final int y = 160 - (rowHeight << 1);
		textDrawer.drawWrappedChars(graphics, Messages.message.toCharArray(), 10, y, 220, 80,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Static, so it needs the static font already set by the constructor. Either label may be null
	 * to leave that corner empty; the right label is right-aligned one pixel from the edge.
	 */
	private static void drawFooter(final Graphics graphics,
			final String left, final String right) {

		final int lineHeight = Messages.font.getFontHeight();
		final int footerY = 320 - lineHeight - 2;
		DrawUtil.fillAligned(graphics, 0, 320, 240, lineHeight + 4, Graphics.BOTTOM
				| Graphics.LEFT, Messages.colors[0], false);
		if (left != null)
			Messages.font.drawString(graphics, left.toUpperCase(), 1, footerY, Graphics.TOP
					| Graphics.LEFT);
		if (right != null) {
			final String upper = right.toUpperCase();
			final int width = Messages.font.stringWidth(upper);
			Messages.font.drawString(graphics, upper, 240 - width - 1, footerY, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Matches the height of the strip filled by drawFooter, so views can reserve the footer space.
	 */
	private static int footerHeight() {
		return Messages.font.getFontHeight() + 4;
	}

	/**
	 * Keys 0 to 9 (codes 48 to 57) are passed with their digit character; any other key goes in as
	 * 'z' with its raw code for the field to interpret. Only states 5 and 7 call it, so
	 * cursorIndex selects one of the three fields.
	 */
	private void appendKeyChar(final int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			final char[] digits = { '0', '1', '2', '3', '4', '5', '6',
					'7', '8', '9' };
			inputFields[cursorIndex].handleKey(digits[keyCode - 48], keyCode);
		} else
			inputFields[cursorIndex].handleKey('z', keyCode);
	}

	/**
	 * Wraps in both directions. For example, with count 4, up from 0 gives 3 and down from 3 gives
	 * 0. Keys other than the four vertical ones leave the cursor alone.
	 */
	private void moveCursor(final int key, final int count) {
		if (key == upKey || key == upKeyAlt) {
			cursorIndex--;
			if (cursorIndex < 0) {
				cursorIndex = (byte) (count - 1);
			}
		} else if (key == downKey || key == downKeyAlt) {
			cursorIndex++;
			if (cursorIndex >= count) {
				cursorIndex = 0;
			}
		}
	}

	/**
	 * Keys and values are stored as decimal strings; keyPressed looks up the state number the same
	 * way and parses the value back with Integer.parseInt.
	 */
	private void mapKeyAction(final int key, final int action) {
		if (menuSizes == null) {
			menuSizes = new Hashtable(15);
		}
		menuSizes.put(
				new StringBuffer().append("").append(key).toString(),
				new StringBuffer().append("").append(action).toString());
	}

	/**
	 * Leaves at most one field focused. A cursor of 3 or more, as on the leaderboard pager,
	 * focuses none.
	 */
	private void refreshInputFocus() {
		for (int index = 0; index < inputFields.length; index++) {
			inputFields[index].focused = false;
		}
		if (cursorIndex < inputFields.length && cursorIndex >= 0) {
			inputFields[cursorIndex].focused = true;
		}
	}

	/**
	 * Keys go first to an open popup, then to the overlay, then to generic up and down cycling for
	 * states registered in menuSizes. Only unhandled keys reach the per-state switch.
	 */
	public final void keyPressed(final int key) {
		if (popupShowing) {
			switch (popupType) {
			case 0:
				// 53 is the numeric 5 key, accepted as an alternative select throughout.
				if (key == altSelectKey || key == selectKey || key == 53) {
					// Acknowledging the popup in state 0 completes the slot choice: loading ends
					// and the host is told the chosen slot.
					if (state == 0) {
						loading = false;
						final GameController controller = host;
						controller.selectPlayer(selectedSlot);
					}
					popupShowing = false;
					drawn = false;
				}
				break;
			// Confirming the reset restores the placeholder name, saves it and notifies the host.
			// onSlotChosen then opens tab menu 8, because the name now starts with the prefix.
			case 1:
				if (key == altSelectKey) {
					popupShowing = false;
					final byte selected = selectedSlot;
					final Messages messagesCopy = this;
					slotNames[selected] = new StringBuffer()
							.append(langStrings[2]).append(selected + 1)
							.toString();
					messagesCopy.saveSlotNames();
					host.onPlayerReset();
					onSlotChosen();
				} else if (key == backKey)
					popupShowing = false;
				break;
			}
			return;
		}
		if (overlayVisible) {
			// Waiting overlay 0 swallows every key; profile overlay 1 closes on select or back.
			if ((key == selectKey || key == backKey) && overlayType == 1) {
				overlayVisible = false;
			}
			return;

		}

		final byte currentState = state;
		final int key2 = key;

		String mapped;

		boolean handled = false;

		final Messages messages = this;

		if ((mapped = (String) menuSizes.get(new StringBuffer().append("")
				.append(currentState).toString())) != null) {
			// Forms accept only the main arrow keys for moving, because codes 50 and 56 must reach
			// appendKeyChar as typed digits.
			if (currentState == 7 || currentState == 5) {
				if (key2 == messages.upKey || key2 == messages.downKey) {
					messages.moveCursor(key2, Integer.parseInt(mapped));
					handled = true;
				}
			} else if (key2 == messages.upKey || key2 == 50
					|| key2 == messages.downKey || key2 == 56) {
				final int count = Integer.parseInt(mapped);
				messages.moveCursor(key2, count);
				handled = true;
			}
		}
		if (handled)
			refreshInputFocus();
		else
			switch (state) {
			// Backing out of the waiting screen resets the protocol client and returns to the
			// slot's menu.
			case -1:
				if (key == backKey) {
					ProtocolClient.reset();
					onSlotChosen();
				}
				break;
			case 0:
				// Switching to another slot clears the client and session ids, so the old slot's
				// session is not carried over.
				if (key == altSelectKey || key == selectKey || key == 53) {
					if (selectedSlot != cursorIndex) {
						ProtocolClient.clientId = 0;
						ProtocolClient.sessionId = 0;
					}
					selectedSlot = cursorIndex;
					showPopup(new StringBuffer().append(langStrings[98])
							.append(" ").append(currentSlotName()).append("!")
							.toString(), (byte) 0);

				} else if (key == backKey && !loading) {
					onSlotChosen();
				}
				break;
			case 1:
				// Two options, so any vertical key toggles between them.
				if (key == upKey || key == upKeyAlt || key == downKey
						|| key == downKeyAlt)
					cursorIndex = (byte) (cursorIndex == 0 ? 1 : 0);
				else if (key == altSelectKey || key == selectKey || key == 53) {
					if (cursorIndex == 0) {
						setState(5);
						cursorIndex = 0;
					} else {
						setState(7);
						cursorIndex = 0;
					}
				} else if (key == backKey)
					onSlotChosen();
				break;
			case 2:
				if (key == altSelectKey || key == selectKey || key == 53)
					;
				else if (key == backKey)
					onSlotChosen();
				break;
			case 3:
				if (key == altSelectKey || key == selectKey)
					setState(0);
				else if (key == backKey)
					state = prevState;
				break;
			// Cursor 0 is the list, 1 the pager row.
			case 4:
				if (key == altSelectKey || key == selectKey || key == 53) {
					if (cursorIndex == 0) {
						// The row index is absolute across pages. For example, pageStart 21 with
						// selected row 3 reads row 23. A "-" name marks an empty row and raises a
						// notice instead of a profile request.
						final String selectedName = rankList.getRow(
								pageStart + rankList.selectedRow - 1)[1];
						if (selectedName.equals("-"))
							showPopup(langStrings[97], (byte) 0);
						else {
							showOverlay(0);
							enqueue(9);
							dequeueAndExecute();
						}
					}
				} else if (key == backKey)
					onSlotChosen();
				else if (key == upKey || key == upKeyAlt) {
					if (cursorIndex == 0)
						rankList.moveUp();
					else
						cursorIndex = 0;
				} else if (key == downKey || key == downKeyAlt) {
					// Moving down past the last row reaches the pager only when another page
					// exists.
					if (cursorIndex == 0 && rankList.moveDown()
							&& (pageStart > 1 || pageStart + 20 < totalPlayers))
						cursorIndex = 1;
				} else if (key == leftKey || key == leftKeyAlt) {
					if (pageStart > 1) {
						// Steps back one page. For example, 41 becomes 21 with range 21-40.
						final int newStart = pageStart
								- Math.min(20, pageStart);
						rangeStart = newStart;
						pageStart = newStart;
						rangeEnd = newStart + 19;
						enqueue(2);
						dequeueAndExecute();
					}
				} else if ((key == rightKey || key == rightKeyAlt)
						&& pageStart + 20 < totalPlayers) {
					// For example, 21 becomes 41 with range 41-60; the guard requires ranks beyond
					// the current page.
					int newStart = pageStart + 20;
					rangeStart = newStart;
					pageStart = newStart;
					rangeEnd = newStart + 19;
					enqueue(2);
					dequeueAndExecute();
				}
				// The list shows focus only while the cursor is on it.
				rankList.focused = false;
				if (cursorIndex == 0)
					rankList.focused = true;
				break;
			// Login form. The soft key submits, back returns to state 1, and every other key is
			// typed into the focused field.
			case 5:
				if (key == backKey) {
					setState(1);
					cursorIndex = 0;
				} else if (key == altSelectKey) {
					final String nickValue = inputFields[0].getText();
					final String passValue = inputFields[1].getText();
					if (cursorIndex != 2) {
						// Both fields are required, and a nickname equal to any slot name,
						// ignoring case, is refused before anything is queued.
						if (nickValue.equals("") || passValue.equals("")) {
							showMessage(langStrings[38], 5);
							break;
						}
						for (int index = 0; index < slotNames.length; index++) {
							if (slotNames[index]
									.equalsIgnoreCase(nickValue)) {
								showMessage(langStrings[26], 5);
								return;
							}
						}
						syncError = true;
						// Queues a login and then a score submission; the reply to the login
						// decides whether the queue continues.
						enqueue(1);
						enqueue(5);
						dequeueAndExecute();
					} else {
						// With the cursor on the button, only the nickname is needed, for command
						// 11.
						if (nickValue.equals("")) {
							showMessage(langStrings[27], 5);
							return;
						}
						enqueue(11);
						dequeueAndExecute();
					}
					return;
				} else {
					appendKeyChar(key);

					return;
				}
				break;
			case 6:

				return;

			// Registration form. All three fields are required and the nickname must be 4 to 10
			// characters; for example, "abc" is refused.
			case 7:
				if (key == backKey) {
					setState(1);
					cursorIndex = 0;
				} else if (key == altSelectKey) {
					final String nickValue = inputFields[0].getText();
					final String passValue = inputFields[1].getText();
					final String thirdValue = inputFields[2].getText();
					if (nickValue.equals("") || passValue.equals("")
							|| thirdValue.equals("")) {
						showMessage(langStrings[38], 5);
					} else if (nickValue.length() < 4
							|| nickValue.length() > 10) {
						showMessage(langStrings[72], 5);
					} else {
						loginError = true;
						enqueue(4);
						enqueue(5);
						dequeueAndExecute();
					}
				} else {
					appendKeyChar(key);
				}
				return;
			// Tab menu. The action depends on the langStrings index at the cursor: 6 opens the
			// form menu, 8 requests ranks 1-20, 9 returns to the slot list and 16 opens help. Any
			// other index does nothing.
			case 8:
				if (key == altSelectKey || key == selectKey || key == 53) {
					switch (tabIndices[cursorIndex]) {
					case 6:
						setState(1);
						break;
					case 7:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					default:
						break;
					case 8:
						// The range is set before the command is sent, since dequeueAndExecute
						// reads it immediately.
						rangeStart = 1;
						rangeEnd = 20;
						enqueue(2);
						dequeueAndExecute();
						pageStart = 1;
						break;
					case 9:
						setState(0);
						break;
					case 16:
						setState(13);
						scrollOffset = 0;
						break;
					}
				} else if (key == backKey)
					host.exitLive();
				break;
			// Account menu. Profile (0) and own ranking (1) first submit the score, and also log
			// in with the slot's stored credentials when ProtocolClient reports no identity.
			case 9:
				if (key == altSelectKey || key == selectKey || key == 53) {
					switch (cursorIndex) {
					case 0:
						// Log in first unless a session is already open
						if (ProtocolClient.isIdentified()) {
							enqueue(5);
							enqueue(7);
						} else {
							useStoredCredentials = true;
							enqueue(1);
							enqueue(5);
							enqueue(7);
						}
						dequeueAndExecute();
						break;
					case 1:
						if (ProtocolClient.isIdentified()) {
							enqueue(5);
							enqueue(3);
						} else {
							useStoredCredentials = true;
							enqueue(1);
							enqueue(5);
							enqueue(3);
						}
						dequeueAndExecute();
						break;
					case 2:
						setState(0);
						break;
					case 3:
						break;
					case 4:
						setState(13);
						scrollOffset = 0;
						break;
					case 5:
						// Asks for confirmation; the popup's key handling performs the reset.
						showPopup(langStrings[95], (byte) 1);
						break;
					default:
						break;
					}
				} else if (key == backKey)
					host.exitLive();
				break;
			case 10:
				if (key == backKey)
					onSlotChosen();
				break;
			// Leaderboard keys. Tab 0 requests ranks 1-20 in ranking mode, tab 1 requests the
			// player's own ranking after a score submission, and paging from the list or pager
			// uses command 10.
			case 11:
				if (key == altSelectKey || key == selectKey || key == 53) {
					if (cursorIndex == 2) {
						final String selectedName = rankList.getRow(
								pageStart + rankList.selectedRow - 1)[1];
						if (selectedName.equals("-"))
							showPopup(langStrings[97], (byte) 0);
						else {
							showOverlay(0);
							enqueue(9);
							dequeueAndExecute();
						}
					} else if (cursorIndex == 0) {
						rangeStart = 1;
						pageStart = 1;
						rangeEnd = 20;
						rankingMode = true;
						enqueue(2);
						dequeueAndExecute();
					} else if (cursorIndex == 1) {
						rankingMode = false;
						enqueue(5);
						enqueue(3);
						dequeueAndExecute();
					}
				} else if (key == backKey) {
					onSlotChosen();
					rankingMode = false;
				} else if (key == leftKey || key == leftKeyAlt) {
					// Left and right move between the two tabs, and page only when the cursor is
					// on the list or pager.
					if (cursorIndex == 1)
						cursorIndex = 0;
					else if ((cursorIndex == 3 || cursorIndex == 2)
							&& pageStart > 1) {
						final int newStart = pageStart
								- Math.min(20, pageStart);
						rangeStart = newStart;
						pageStart = newStart;
						rangeEnd = newStart + 19;
						enqueue(10);
						dequeueAndExecute();
					}
				} else if (key == rightKey || key == rightKeyAlt) {
					if (cursorIndex == 0) {
						cursorIndex = 1;
						break;
					}
					if ((cursorIndex == 3 || cursorIndex == 2)
							&& pageStart + 20 < totalPlayers) {
						int newStart = pageStart + 20;
						rangeStart = newStart;
						pageStart = newStart;
						rangeEnd = newStart + 19;
						enqueue(10);
						dequeueAndExecute();
					}
				} else if (key == upKey || key == upKeyAlt) {
					// From the list, up reaches the tabs only when rankList.moveUp returns true.
					if (cursorIndex == 2) {
						if (rankList.moveUp()) {
							cursorIndex = 1;
						}
					} else if (cursorIndex > 0) {
						cursorIndex--;
					}
					rankList.focused = false;
					if (cursorIndex == 2)
						rankList.focused = true;
				} else if (key == downKey || key == downKeyAlt) {
					// From the list, down reaches the pager only when moveDown returns true and
					// another page exists.
					if (cursorIndex == 2) {
						if (rankList.moveDown()
								&& (pageStart > 1 || pageStart + 20 < totalPlayers))
							cursorIndex = 3;
					} else if (cursorIndex < 3) {
						cursorIndex++;
					}
					rankList.focused = false;
					if (cursorIndex == 2)
						rankList.focused = true;
				}
				break;
			case 12:
				if (key == backKey)
					onSlotChosen();
				break;
			// Back returns to the menu; up and down change the help scroll, which never goes below
			// 0 here.
			case 13:
				if (key == backKey)
					onSlotChosen();
				if (key == upKey || key == upKeyAlt) {
					if (scrollOffset > 0)
						scrollOffset--;
				} else if (key == downKey || key == downKeyAlt)
					scrollOffset++;
				break;
			}
	}

	/**
	 * Sets the fixed 240x320 size used by the form layout in states 5 and 7.
	 */
	public final void setScreenSize(final int width, final int height) {
		screenWidth = 240;
		screenHeight = 320;
	}

	private void fillProfileLines() {
		if (profileLines == null)
			profileLines = new String[8];
		profileLines[0] = "".concat(String.valueOf(NetworkTask.findValue(56)));
		profileLines[2] = "".concat(String.valueOf(NetworkTask.findValue(66)));
		profileLines[1] = "".concat(String.valueOf(NetworkTask.findValue(62)));
		profileLines[3] = "".concat(String.valueOf(NetworkTask.findValue(60)));
		profileLines[4] = "".concat(String.valueOf(NetworkTask.findValue(61)));
		profileLines[6] = "".concat(String.valueOf(NetworkTask.findValue(63)));
		profileLines[5] = "".concat(String.valueOf(NetworkTask.findValue(64)));
		profileLines[7] = new StringBuffer().append("You are ")
				.append(NetworkTask.findValue(67)).append(" of ")
				.append(NetworkTask.findValue(69)).append(" players.")
				.toString();
	}

	/**
	 * "-" is the same marker that keyPressed tests on a selected row's name to detect an empty
	 * row.
	 */
	private static void resetCaches() {
		for (int index = 0; index < Messages.cacheSize; index++)
			Messages.rankCache[index] = "-";
		for (int index = 0; index < Messages.cacheSize; index++)
			Messages.countryCache[index] = "-";
		for (int index = 0; index < Messages.cacheSize; index++)
			Messages.nameCache[index] = "-";
		for (int index = 0; index < Messages.cacheSize; index++)
			Messages.scoreCache[index] = "-";
	}

	/**
	 * Stores at the tail and wraps the index at queueSize; for example, a tail of 9 becomes 0.
	 */
	private static void enqueue(final int command) {
		Messages.commandQueue[Messages.queueTail] = command;
		Messages.queueTail++;
		if (Messages.queueTail == Messages.queueSize)
			Messages.queueTail = 0;
	}

	// Sends the next queued command; returns false when the queue was empty
	private boolean dequeueAndExecute() {
		int command = -1;
		if (Messages.queueHead != Messages.queueTail) {
			command = Messages.commandQueue[Messages.queueHead];
			Messages.queueHead++;
			if (Messages.queueHead == Messages.queueSize)
				Messages.queueHead = 0;
		}
		final int cmd = command;
		// Moves to waiting state -1 unless the overlay is showing, in which case the waiting
		// overlay serves instead.
		if (!overlayVisible)
			setState(-1);
		// Command 8 sets this so the extra scheduleSend call below is not made.
		boolean skipSend = false;
		if (cmd != -1) {
			switch (cmd) {
			case 1:
				if (useStoredCredentials)
					ProtocolClient.sendLogin(slotNames[selectedSlot],
							slotLogins[selectedSlot]);
				else
					ProtocolClient.sendLogin(inputFields[0].getText(),
							inputFields[1].getText());
				break;
			case 2:
				ProtocolClient.requestRanking(Messages.rangeStart,
						Messages.rangeEnd);
				break;
			case 3:
				ProtocolClient.requestMyRanking();
				break;
			case 4:
				ProtocolClient.sendRegister(inputFields[0].getText(),
						inputFields[1].getText(),
						inputFields[2].getText());
				break;
			case 5:
				// The host's score text must parse as an int, or parseInt throws; run catches such
				// exceptions. Each achievement flag becomes "1" or "0", and thirty zeros are
				// appended. For example, {true,false,true} gives "101" followed by thirty zeros.
				String sessionId = host.getScoreText();
				StringBuffer buffer=new StringBuffer();
				boolean[] achievements = host.getAchievements();
				for(int i =0;i<achievements.length;i++)
					if(achievements[i])
					buffer.append("1");
				else
					buffer.append("0");
				System.out.println("achiv = "+buffer.toString()+" end");
				System.out.println("getGameState = "+host.getGameState()+" end");
				ProtocolClient.submitScore(Integer
						.parseInt(sessionId), 9999000, 900, buffer.toString()+"000000000000000000000000000000", host.getGameState());
				break;
			case 6:
				ProtocolClient.requestStatus();
				break;
			case 7:
				avatarImage = null;
				ProtocolClient.requestProfile();
				break;
			case 8:
				skipSend = true;
				ProtocolClient.requestAvatar();
				break;
			case 9:
				// Uses the same absolute row index as keyPressed: pageStart + selectedRow - 1.
				final String selectedName = rankList.getRow(
						pageStart + rankList.selectedRow - 1)[1];
				ProtocolClient.requestPlayerProfile(selectedName);
				break;
			case 10:
				ProtocolClient.requestPlayerRanking(Messages.rangeStart, Messages.rangeEnd);
				break;
			case 11:
				ProtocolClient.recoverPassword(inputFields[0].getText());
				break;
			case 12:
				ProtocolClient.requestBalance();
			default:
				break;
			}
			if (!skipSend)
				ProtocolClient.scheduleSend();
			if (!Messages.started)
				showMessage(langStrings[87], 0);
			return true;
		}

		// An empty queue sets NetworkTask state 0 and returns false. Callers in run then switch to
		// a final view themselves.
		NetworkTask.setState((byte) 0);
		return false;
	}

	/**
	 * After a successful login reply, stores the form values in the selected slot unless stored
	 * credentials were used. It then clears that flag and writes both the slot and the
	 * "user"/"pass" keys to the "Live" store.
	 */
	private void saveCredentials() {
		if (!useStoredCredentials) {
			nickname = inputFields[0].getText();
			password = inputFields[1].getText();
			slotNames[selectedSlot] = nickname;
			slotLogins[selectedSlot] = password;
		}
		useStoredCredentials = false;
		saveSlotNames();
		LocalStorage.write("Live", new String[] { "user", "pass" },
				new String[] { nickname, password });
	}

	/**
	 * The overlay takes over key input and drawing until keyPressed or setState(2) hides it.
	 */
	private void showOverlay(final int type) {
		overlayType = (byte) type;
		overlayVisible = true;
	}

	/**
	 * All three conditions are needed: no popup covering the view, no worker already running, and
	 * the waiting view already drawn.
	 */
	private boolean shouldStartThread() {
		return !popupShowing && !running && drawn;
	}

	/**
	 * Worker thread. It performs one exchange through serverClient. On NetworkTask state 2 it
	 * re-logs in if the session expired, or otherwise acts on the reply's command code. On state
	 * -1 it clears the queue and shows the error view. running is cleared at the end even after an
	 * exception, because the catch falls through.
	 */
	@Override
	public final void run() {

		System.out.println("enter thread online");
		running = true;
		final Messages messages = this;
		try {
			if (!messages.popupShowing && messages.drawn) {
				messages.serverClient.run();
				final Messages messagesCopy = messages;
				Messages.started = true;
				if (NetworkTask.getState() == 2) {
					if (NetworkTask.sessionExpired) {
						enqueue(1);
						messagesCopy.dequeueAndExecute();
					} else
						switch (Integer.parseInt(NetworkTask.serverCommand)) {
						// Login reply. Flag 5 means it succeeded: credentials are saved and the
						// next queued command is sent, or the menu is shown if none remains.
						// Otherwise the remaining commands are dropped.
						case 0:
							if (ProtocolClient.hasFlag(5)) {
								messagesCopy.saveCredentials();
								if (!messagesCopy.dequeueAndExecute()) {
									messagesCopy.onSlotChosen();
								}

							} else {
								// Setting head equal to tail empties the queue without touching
								// its entries.
								queueHead = queueTail;
								messagesCopy.onSlotChosen();
							}
							break;
						// Ranking reply. The list is shown from its first row, in leaderboard or
						// ranking view according to rankingMode.
						case 1:
							ProtocolClient.parseRanking();
							if (rankingMode) {
								messagesCopy.setState(11);
								messagesCopy.cursorIndex = 2;
							} else
								messagesCopy.setState(4);
							messagesCopy.rankList.scrollTo(0);
							messagesCopy.rankList.focused = true;
							break;
						case 2:
							rankingMode = false;
							ProtocolClient.parseRanking();
							messagesCopy.setState(11);
							if (pendingPage > 0) {
								cursorIndex = 2;
								rankList.scrollTo(pendingPage);
								rankList.focused = true;
							}
							break;
						// Registration reply. On success the next command continues, or a
						// confirmation popup and the menu follow. On failure the queue is dropped
						// and the form is shown again.
						case 3:
							if (ProtocolClient.hasFlag(5)) {
								messagesCopy.saveCredentials();
								if (!messagesCopy.dequeueAndExecute()) {
									messagesCopy.showPopup(new StringBuffer()
											.append(messagesCopy.formLabels[0])
											.append(" (")
											.append(messagesCopy.inputFields[0]
													.getText())
											.append(") ")
											.append(langStrings[29]).toString(),
											(byte) 0);
									messagesCopy.onSlotChosen();
								}

							} else {
								queueHead = queueTail;
								messagesCopy.setState(7);
							}
							break;
						// Score submission reply. When field 5 is "2", field 55 is handed to the
						// host. If the queue is then empty, the popup shown depends on loginError
						// and syncError, and both flags are cleared.
						case 4:
							if (ProtocolClient.findValue(5).equals("2")) {
								final String serverData = ProtocolClient.findValue(55);
								messagesCopy.host.setServerData(serverData);
							}
							if (!messagesCopy.dequeueAndExecute()) {
								messagesCopy.onSlotChosen();
								if (messagesCopy.loginError)
									messagesCopy.showPopup(new StringBuffer()
											.append(messagesCopy.formLabels[0])
											.append(" (")
											.append(messagesCopy.inputFields[0]
													.getText())
											.append(") ")
											.append(langStrings[29]).toString(),
											(byte) 0);
								else if (!messagesCopy.syncError)
									messagesCopy.showPopup("Synchor succeed!!!",
											(byte) 0);
								messagesCopy.syncError = false;
								messagesCopy.loginError = false;
							}
							break;
						// Own-profile reply. When an image path is present, the avatar is fetched
						// first (command 8) and shown after reply 9; otherwise state 10 is shown
						// now.
						case 5:
							messagesCopy.fillProfileLines();
							if (ProtocolClient.hasImagePath()) {
								enqueue(8);
								messagesCopy.dequeueAndExecute();
							} else
								messagesCopy.setState(10);
							break;
						// Another player's profile reply. It is handled like reply 5, but ends in
						// overlay 1.
						case 6:
							messagesCopy.fillProfileLines();
							if (ProtocolClient.hasImagePath()) {
								enqueue(8);
								messagesCopy.dequeueAndExecute();
							} else
								messagesCopy.showOverlay(1);
							break;
						case 7:
							messagesCopy.onSlotChosen();
							break;
						// Avatar reply. It goes to the overlay if one is open, otherwise to the
						// own-profile view.
						case 9:
							messagesCopy.avatarImage = ProtocolClient.getImage();
							if (messagesCopy.overlayVisible) {
								messagesCopy.showOverlay(1);
							} else
								messagesCopy.setState(10);
							break;
						// Balance reply. Fields 63, 74 and 52 must parse as ints; only the first
						// is kept, as coins.
						case 10:
							Messages.coins = Integer.parseInt(ProtocolClient
									.findValue(63));
							Integer.parseInt(ProtocolClient.findValue(74));
							Integer.parseInt(ProtocolClient.findValue(52));
							messagesCopy.setState(12);
							break;
						}
					// Any server message becomes a popup after the reply is handled.
					if (ProtocolClient.hasServerMessage()) {
						showPopup(ProtocolClient.serverMessage, (byte) 0);
					}
				} else if (NetworkTask.getState() == -1) {
					// Both indices are reset to 0, emptying the queue before the error view.
					queueHead = queueTail;
					queueHead = 0;
					queueTail = 0;
					System.out.println(ProtocolClient.lastError);
					messagesCopy.setState(2);
				}
			}
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		running = false;
	}

	/**
	 * Draws the logo bar, or the langStrings[0] text when the logo is missing, and a title bar
	 * below it. Unless loading, the right side of the title bar shows langStrings[1] and the slot
	 * name. Returns the bottom of the two bars, for example 40 with 20-pixel bars.
	 */
	private int drawHeader(final Graphics graphics, final String title) {
		final int num = 0;
		final Graphics graphicsCopy = graphics;
		final Messages messages = this;
		DrawUtil.fillAligned(graphicsCopy, 0, 0, 240, headerHeight, Graphics.TOP | Graphics.LEFT,
				Messages.colors[0], false);
		if (messages.logoImage == null)
			Messages.font.drawStyledChars(graphicsCopy, 0, messages.langStrings[0].toUpperCase()
					.toCharArray(), 120, headerHeight / 2, 3);
		else
			graphicsCopy.drawImage(messages.logoImage, 120, headerHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		int top = num + headerHeight;
		Messages.needsRedraw = false;
		DrawUtil.fillAligned(graphics, 0, top, 240, headerHeight, Graphics.TOP | Graphics.LEFT,
				Messages.colors[1], false);
		DrawUtil.drawGuideLine(graphics, 0, top, 240, top, Messages.colors[6]);
		final String upper = title.toUpperCase();
		Messages.font.drawStyledChars(graphics, 0, upper.toCharArray(), 8, top + headerHeight / 2,
				6);
		if (selectedSlot >= 0 && !loading)
			textDrawer.drawStyledChars(
					graphics,
					0,
					new StringBuffer().append(langStrings[1]).append(" ")
							.append(currentSlotName()).toString().toCharArray(),
					232, top + headerHeight / 2, 10);
		final int end = top + headerHeight;
		return end;
	}

	/**
	 * Header, then the tiled background over the rest of the screen, then an optional subtitle
	 * box. The box height is wrapped lines times font height plus 15; for example, 2 lines of 12
	 * give 39. The content top then moves down by that height plus 5.
	 */
	private int drawSection(final Graphics graphics, final String title,
			final String subtitle) {
		int top = drawHeader(graphics, title);
		Messages.dirty = false;
		drawTiledImage(graphics, backgroundImage, 0, top, 240, 320 - top);
		if (subtitle != null) {
			final int height = textDrawer.wrapLines(subtitle.toCharArray(), 224).length * Messages.font.getFontHeight() + 15;
			DrawUtil.fillAligned(graphics, 0, top, 240, height, Graphics.TOP | Graphics.LEFT,
					Messages.colors[2], false);
			textDrawer.drawWrappedChars(graphics, subtitle.toCharArray(), 8, top + 3, 224, height,
					Graphics.TOP | Graphics.LEFT);
			top += height + 5;
		}
		return top;
	}

	/**
	 * Draws one label and value row centred on the screen; for example, width 214 starts at x 13.
	 * The label cell is the label width plus 16, or 0 for an empty label. The value scrolls within
	 * the remaining width minus rightPad, which keeps it clear of the avatar.
	 */
	private void drawRow(final Graphics graphics, final String label,
			final String value, final int width, final int rightPad, int y,
			final int align) {
		final int x = (240 - width) / 2;
		int labelWidth = textDrawer.stringWidth(label) + 16;
		if (labelWidth == 16)
			labelWidth = 0;
		DrawUtil.fillAligned(graphics, x, y, labelWidth, rowHeight, Graphics.TOP | Graphics.LEFT,
				Messages.colors[2], false);
		DrawUtil.fillAligned(graphics, x + labelWidth, y, width - labelWidth, rowHeight, Graphics.TOP
				| Graphics.LEFT, Messages.colors[3], false);
		textDrawer.drawStyledChars(graphics, 1, label.toCharArray(), x + 8, y + (rowHeight >> 1), 6);
		textDrawer.drawScrolling(align, graphics, value, width - labelWidth - rightPad - 5,
				x + labelWidth + 5, y + (rowHeight >> 1), 6);
	}

	/**
	 * The selected row is filled 2 pixels taller in the pulse colour. Rows advance by font height
	 * plus 3. The clip is first widened to the whole screen, because earlier drawing may have
	 * narrowed it.
	 */
	private void drawList(final Graphics graphics, final String[] items,
			final int selected, int startY) {
		graphics.setClip(0, 0, 400, 400);
		final int length = items.length;
		final int lineHeight = Messages.font.getFontHeight();
		final int step = lineHeight + 3;
		for (int index = 0; index < length; index++) {
			if (index == selected)
				DrawUtil.fillAligned(graphics, 0, startY, 240, lineHeight + 2, Graphics.TOP
						| Graphics.LEFT, Messages.pulseColors[Messages.frameCounter
						% Messages.pulseColors.length], false);
			else
				DrawUtil.fillAligned(graphics, 0, startY, 240, lineHeight, Graphics.TOP
						| Graphics.LEFT, Messages.colors[5], false);
			Messages.font.drawChars(graphics, items[index].toUpperCase().toCharArray(), 8,
					startY, Graphics.TOP | Graphics.LEFT);
			startY += step;
		}
	}

	/**
	 * Only sets the fields; the popup appears on the next paint and takes key input before
	 * anything else.
	 */
	private void showPopup(final String text, final byte type) {
		popupType = type;
		popupShowing = true;
		Messages.message = text;
	}

	/**
	 * Clips to the full-width band starting at y and tiles the image across it, one extra tile in
	 * each direction to cover remainders. For example, a 64-pixel tile over 280 pixels gives 5
	 * rows. Without an image the band is filled with colour 0.
	 */
	private static void drawTiledImage(final Graphics graphics,
			final Image image, final int x, final int y, final int areaWidth,
			final int areaHeight) {
		graphics.setClip(0, y, 240, areaHeight);
		if (image == null) {
			graphics.setColor(0);
			graphics.fillRect(0, y, 240, areaHeight);
		} else {
			final int width = image.getWidth();
			final int height = image.getHeight();
			for (int row = 0; row < areaHeight / height + 1; row++)
				for (int col = 0; col < 240 / width + 1; col++)
					graphics.drawImage(image, 0 + col * width, y + row * height, 20);

		}
	}

}
