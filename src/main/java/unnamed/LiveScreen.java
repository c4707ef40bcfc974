/*
 * Drives the networked screens of a MIDP game on a fixed 352 by 416 canvas: player slot choice,
 * login and registration forms, menus, ranking tables, profiles, a balance page and scrolling help
 * text. A byte state set through setState decides both what paint draws and how keyPressed reacts,
 * while an alert layer and a modal overlay are drawn on top by paint and get first claim on keys.
 * Key handlers queue numeric action codes and call dispatchNext, which builds one ProtocolClient
 * request and switches to a loading view. Painting that view starts run on a new thread, which
 * performs the exchange and then, by the server's command number, parses the reply, chains the
 * next queued action or changes state. Names and passwords for four player slots persist through
 * LocalStorage under one record name.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.ScrollText;

/**
 * Implements Runnable so that one network exchange at a time can run off the paint thread; run is
 * started from paint only, and the threadRunning flag keeps a second thread from starting while
 * one is active.
 */
public final class LiveScreen implements Runnable {
    /**
     * Shared by every instance and loaded once from the language resource; menus, labels and
     * messages below are picked out of it by fixed index.
     */
    public static String[] texts = null;
    /**
     * Height of each of the two header bands drawn by drawHeader, so content starts at twice this
     * value (40 by default) when no description box is drawn.
     */
    private static int headerHeight = 20;
    /**
     * Row height for fields, tabs and footers; like headerHeight it is recomputed from the font
     * height when the logo image did not load.
     */
    private static int ITEM_HEIGHT = 16;
    public static final int[] PALETTE = {0, 2431779, 1253927, 2438201, 9588225, 3883330, 6311773};
    /**
     * Indexed by frameCount modulo its length, so each repaint steps to the next entry and a
     * focused item pulses through these colours; the later entries revisit earlier ones in reverse
     * order.
     */
    public static final int[] HIGHLIGHT_COLORS = {13277957, 12882436, 12421379, 12025603, 11630082, 11234561, 10773504,
            11234561, 11630082, 12025603, 12882436};
    private static int UPPER_X = 10;
    /**
     * Key codes start at -1 and only take their real values once mapKeys runs; until then
     * comparisons against them match only the up key code.
     */
    private int KEY_FIRE = -1;
    private int KEY_SOFT_LEFT = -1;
    private int KEY_SOFT_RIGHT = -1;
    private int KEY_UP = -1;
    private int KEY_DOWN = -1;
    private int KEY_LEFT = -1;
    private int KEY_RIGHT = -1;
    private int KEY_ALT_UP = -1;
    private int KEY_ALT_DOWN = -1;
    private int KEY_ALT_LEFT = -1;
    private int KEY_ALT_RIGHT = -1;
    private GameController mainController;
    private int screenWidth;
    private int screenHeight;
    /**
     * Current screen: -1 loading, 0 slot choice, 1 login or register choice, 2 error, 4 ranking, 5
     * login form, 7 register form, 8 and 9 menus, 10 profile, 11 tabbed ranking, 12 balance, 13
     * help, 14 message.
     */
    private byte state;
    /**
     * Recorded by setState and restored directly, without setState, when soft right is pressed in
     * state 3.
     */
    private byte previousState;
    private TextInputField[] inputFields;
    /**
     * Number of rows per ranking page; it sizes the four column arrays and, through
     * placeholderNames.length, the next-page test in state 11.
     */
    private static byte listSize = 20;
    private static String[] placeholderRanks;
    private static String[] placeholderNames;
    private static String[] placeholderScores;
    private static String[] placeholderExtras;
    private String username = "";
    private String password = "";
    private String[] playerNames;
    private String[] playerPasswords;
    /**
     * Index into playerNames, playerPasswords and the storage id arrays, so it must stay within 0
     * to 3; it is set from the cursor in state 0.
     */
    public byte selectedPlayerIndex = 0;
    private TextRenderer dialogFont;
    public static TextRenderer mainFont;
    /**
     * Incremented once per paint and used only to pick the pulsing highlight colour.
     */
    public static int frameCount = 0;
    private Image logoImage;
    private Image backgroundImage;
    private Image alphaImage;
    private Image coinImage;
    /**
     * Static and public so other code can refill it; keyPressed and dispatchNext read its selected
     * row to find the player name in column 1.
     */
    public static ScrollableList rankingList;
    private ProtocolClient serverClient;
    private String[] gameModeMenu;
    private String[] credentialHeaders;
    private String[] mainMenu;
    private String[] playerOptionsMenu;
    private String[] profileLabels;
    private int[] mainMenuIds;
    /**
     * Per-slot storage keys; slot n reads and writes PLAYER_NAME_ID[n] and PLAYER_PASSWORD_ID[n]
     * in the same record.
     */
    public static String[] PLAYER_NAME_ID = {"p1", "p2", "p3", "p4"};
    private static String[] PLAYER_PASSWORD_ID = {"u1", "u2", "u3", "u4"};
    /**
     * Record name shared by the per-slot entries and the separate user and pass entries written by
     * saveCredentials.
     */
    private static final String FILE_LOC = "Live";
    /**
     * True from start until the first slot-selection alert is dismissed; while set, state 0 hides
     * the right soft key and the header omits the player name.
     */
    private boolean firstPlayerChoice;
    private boolean pendingConfirm;
    private String[] profileValues;
    private Image playerAvatar;
    /**
     * When set, setState leaves the cursor alone, dispatchNext does not switch to the loading
     * state, and keys go only to the overlay.
     */
    private boolean overlayVisible = false;
    private static String message = "";
    private String[] loadingDots;
    private int loadingFrame;
    /**
     * Cleared at the start of every paint and set again only by frames that draw a loading
     * indicator; isIdle relies on it so the network thread is launched only from such a frame.
     */
    private boolean loadingVisible;
    /**
     * Shared selection index for menus, form fields, tabs and list focus; its meaning depends on
     * state, and updateInputFocus also uses it to pick the focused text field.
     */
    public static byte cursor;
    /**
     * Maps a state number, as a string, to its item count, also as a string; keyPressed handles
     * plain up and down wrap-around for any state found here.
     */
    private Hashtable menuSizes;
    /**
     * Tells action 1 to log in with the stored slot credentials instead of the form fields;
     * saveCredentials clears it after a successful reply.
     */
    private boolean useSavedCredentials;
    /**
     * registerPending and loginPending only choose which completion alert, if any, case 4 of run
     * shows; both are cleared there.
     */
    private boolean registerPending;
    private boolean loginPending;
    /**
     * Chooses where a ranking reply lands: true sends command 1 results to state 11 with the list
     * focused, false to state 4.
     */
    private static boolean globalTabOpen;
    /**
     * Only read here; a positive value makes a command 2 reply scroll the list to that index and
     * focus it.
     */
    public static int pendingScrollIndex;
    /**
     * First rank shown on the current ranking page, starting at 1 and moved in steps of 20 by the
     * left and right keys.
     */
    public static int pageStart = 1;
    /**
     * Only read in this class, to decide whether paging arrows are drawn and whether right paging
     * is allowed.
     */
    public static int totalPlayers = 1;
    // circular queue of pending server requests
    private static int queueHead = 0;
    /**
     * Next free slot in requestQueue; queueHead equal to queueTail means the queue is empty, and
     * each call site queues at most three actions.
     */
    private static int queueTail;
    private static int queueSize = 10;
    private static int[] requestQueue = new int[10];
    /**
     * Inclusive rank range sent by actions 2 and 10; paging keeps rangeTo at rangeFrom plus 19.
     */
    private static int rangeFrom = 0;
    private static int rangeTo = 0;
    /**
     * Stays false until the first reply is processed; before that every dispatched request also
     * raises the texts[87] alert, which holds off the network thread until it is dismissed.
     */
    private static boolean serverResponded = false;
    private byte overlayType;
    /**
     * Volatile because paint reads it on the UI thread while run clears it on the network thread.
     */
    private volatile boolean threadRunning;
    private static boolean bodyRedraw;
    private static boolean headerRedraw;
    /**
     * Shown on the balance page and replaced by the value parsed from a command 10 reply; a value
     * of 0 adds the extra offer text there.
     */
    private static int balance = 666;
    /**
     * Top line of the help text in state 13; the up and down keys change it and paint stores back
     * whatever the text renderer returns.
     */
    private static int scrollOffset = 0;
    /**
     * While set, paint draws the message over the current screen and keyPressed handles only the
     * alert's keys; alertType 0 offers one soft key, 1 offers two.
     */
    private boolean alertPending;
    private byte alertType;

    public LiveScreen(GameController gameController, TextRenderer font, TextRenderer dialogFont, int screenHeightHint) {
        new ScrollText();
        loadingDots = new String[]{"...", ".....", "......."};
        loadingFrame = 0;
        threadRunning = false;
        // Created once per screen; run calls its run method on the network thread to perform each
        // queued exchange.
        serverClient = new ProtocolClient(147);
        ProtocolClient.setBaseUrl("http://scores.example/status/live.php");
        try {
            // Guarding on null makes the help text below be merged only once, so building a second
            // screen does not append the same lines again.
            if (texts == null) {
                texts = ResourceLoader.loadStrings("/res/TxtLemonLive.lang");
                // help text is built from three entries
                StringBuffer sb = new StringBuffer();
                sb.append(texts[17]);
                sb.append("\n");
                sb.append(texts[18]);
                sb.append("\n");
                sb.append(texts[20]);
                // The merged help text replaces entry 17, which state 13 scrolls.
                texts[17] = sb.toString();
            }
            // Eight labels matching the eight profileValues slots; the row for value 1 is drawn
            // without a label beside the avatar, so profileLabels[1] is not drawn.
            profileLabels = new String[]{texts[43], texts[44], texts[45], texts[46], texts[47], texts[49], texts[50], texts[52]};
            playerOptionsMenu = new String[]{texts[4], texts[7], texts[9], texts[59], texts[16], texts[104]};
            gameModeMenu = new String[]{texts[10], texts[11]};
            credentialHeaders = new String[]{texts[13], texts[14], texts[15]};
            // Text indices of the main menu items; keyPressed in state 8 switches on these ids,
            // not on the cursor, so reordering this array moves both text and action together.
            mainMenuIds = new int[]{6, 8, 9, 16};
            mainMenu = new String[mainMenuIds.length];
            for (int idx = 0; idx < mainMenuIds.length; idx++) {
                mainMenu[idx] = texts[mainMenuIds[idx]];
            }
            // Four images loaded in this order; if one throws, the catch below skips the rest and
            // those fields stay null, which fillWithImage and drawHeader handle.
            logoImage = Image.createImage("/res/live.png");
            backgroundImage = Image.createImage("/res/bg_live.png");
            alphaImage = Image.createImage("/res/alpha.png");
            coinImage = Image.createImage("/res/cion.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mainFont = font;
        this.dialogFont = dialogFont;
        // Without a logo the header and rows are sized from the font, e.g. a 12 pixel font gives
        // 14 for both instead of 20 and 16.
        if (logoImage == null) {
            headerHeight = font.getFontHeight() + 2;
            ITEM_HEIGHT = font.getFontHeight() + 2;
        }
        // Seeded with twenty fixed rows of rank, name and score strings in three columns so the
        // list has content before any ranking reply arrives.
        rankingList = new ScrollableList(0, 74, 352, 416, dialogFont);
        rankingList.setData(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
                "17", "18", "19", "20"},
                new String[]{"Ardent", "Brisk", "Corvo", "Delmar", "Elvin", "Farra", "Galen", "Hollis Vantree",
                "Ismer", "Jorla", "Kemp", "Lorcan", "Mabry", "Nolwen", "Orrin", "Pellam", "Quessa",
                "Rowan", "Sorrel", "Tamsin"},
                new String[]{"18932", "18332", "17423", "16978", "16515", "15900", "15217", "14008", "13549", "11285",
                "10721", "9812", "5513", "3114", "2215", "666", "517", "429", "341", "220"}, new int[]{25, 160, 60}, 16);
        // The four column arrays are sized to listSize and filled with "-" by resetColumns; a "-"
        // in the name column is what blocks a profile request for a selected row.
        placeholderNames = new String[listSize];
        placeholderScores = new String[listSize];
        placeholderExtras = new String[listSize];
        placeholderRanks = new String[listSize];
        resetColumns();
        mainController = gameController;
        // Field 0 holds the name and field 1 the password on both forms; field 2 is a text field
        // on the register form and is drawn as a button on the login form.
        inputFields = new TextInputField[3];
        inputFields[0] = new TextInputField(dialogFont, 10, 12, false);
        // Cursor 0 focuses the first field to match; updateInputFocus keeps focus and cursor in
        // step afterwards.
        inputFields[0].focused = true;
        cursor = 0;
        inputFields[1] = new TextInputField(dialogFont, 10, 12, true);
        inputFields[2] = new TextInputField(dialogFont, 32, 12, false);
        inputFields[0].setBackgroundColors(PALETTE[3], 16711680, PALETTE[3], PALETTE[6]);
        inputFields[1].setBackgroundColors(PALETTE[3], 16711680, PALETTE[3], PALETTE[6]);
        inputFields[2].setBackgroundColors(PALETTE[3], 16711680, PALETTE[3], PALETTE[6]);
        // Registers item counts for the states whose up and down keys wrap generically: menus 8
        // and 9, slot choice 0 with four slots, and the three-row forms 7 and 5.
        setMenuSize(8, mainMenu.length);
        setMenuSize(9, playerOptionsMenu.length);
        setMenuSize(0, 4);
        setMenuSize(7, 3);
        setMenuSize(5, 3);
        // Each slot starts as texts[2] followed by its number, e.g. slot 2 is texts[2] plus "3";
        // confirmSelection treats any name with that prefix as not yet registered.
        playerNames = new String[]{new StringBuffer().append(texts[2]).append("1").toString(),
                new StringBuffer().append(texts[2]).append("2").toString(),
                new StringBuffer().append(texts[2]).append("3").toString(),
                new StringBuffer().append(texts[2]).append("4").toString()};
        playerPasswords = new String[4];
        // Stored names and passwords override the defaults just built.
        loadPlayers();
    }

    /**
     * Refreshes the four slots from storage: a missing or empty name falls back to the numbered
     * default and a missing password becomes the empty string; called at construction and on every
     * entry to state 0.
     */
    private void loadPlayers() {
        String[] names = LocalStorage.read(FILE_LOC, PLAYER_NAME_ID);
        for (int idx = 0; idx < names.length; idx++) {
            playerNames[idx] = names[idx] != null && !names[idx].equals("") ? names[idx]
                    : new StringBuffer().append(texts[2]).append(idx + 1).toString();
        }
        String[] passwords = LocalStorage.read(FILE_LOC, PLAYER_PASSWORD_ID);
        for (int idx = 0; idx < passwords.length; idx++) {
            playerPasswords[idx] = passwords[idx] == null ? "" : passwords[idx];
        }
    }

    /**
     * Persists only the selected slot, name and password in two separate writes under the same
     * record.
     */
    private void saveSelectedPlayer() {
        LocalStorage.write(FILE_LOC, new String[]{PLAYER_NAME_ID[selectedPlayerIndex]}, new String[]{playerNames[selectedPlayerIndex]});
        LocalStorage.write(FILE_LOC, new String[]{PLAYER_PASSWORD_ID[selectedPlayerIndex]}, new String[]{playerPasswords[selectedPlayerIndex]});
    }

    /**
     * Entry point for the screen: firstPlayerChoice forces a slot to be picked before the player
     * can leave state 0.
     */
    public final void start() {
        firstPlayerChoice = true;
        setState(0);
    }

    /**
     * Chooses the home menu for the selected slot: a name still starting with the default prefix
     * goes to the short menu in state 8, any other name to the player options in state 9; most
     * back actions end here.
     */
    public final void confirmSelection() {
        pendingConfirm = false;
        // players still carrying the default name are not registered yet
        if (playerNames[selectedPlayerIndex].startsWith(texts[2])) {
            setState(8);
            return;
        }
        setState(9);
    }

    /**
     * Switches screens, remembers the previous state and re-syncs field focus with the cursor.
     */
    private void setState(int newState) {
        // The cursor is kept while an overlay is open so the screen underneath keeps its selection
        // when the overlay closes.
        if (!overlayVisible) {
            cursor = 0;
        }
        // The error screen replaces any overlay so the error is not hidden behind it.
        if (newState == 2) {
            overlayVisible = false;
        }
        previousState = state;
        state = (byte) newState;
        // Entering slot choice always restarts at the first slot and rereads storage, picking up
        // names written by saveCredentials or a slot reset.
        if (newState == 0) {
            cursor = 0;
            loadPlayers();
        }
        // With the cursor usually reset to 0 above, this focuses the first text field when a form
        // is entered.
        updateInputFocus();
    }

    // key codes are fixed; the arguments are ignored
    public final void mapKeys(int up, int down, int left, int right, int fire, int softLeft, int softRight, int altUp,
            int altDown, int altLeft, int altRight) {
        KEY_FIRE = -5;
        KEY_SOFT_LEFT = -6;
        KEY_SOFT_RIGHT = -7;
        KEY_RIGHT = -4;
        KEY_UP = -1;
        KEY_DOWN = -2;
        KEY_LEFT = -3;
        KEY_RIGHT = -4;
        // 50, 52, 54 and 56 are the MIDP number-key codes for 2, 4, 6 and 8, so the keypad can
        // steer as well as the direction keys.
        KEY_ALT_UP = 50;
        KEY_ALT_LEFT = 52;
        KEY_ALT_RIGHT = 54;
        KEY_ALT_DOWN = 56;
    }

    private String getSelectedName() {
        return playerNames[selectedPlayerIndex];
    }

    /**
     * Draws the whole frame: background, the screen for the current state, then the alert and
     * finally the overlay on top; it also launches the network thread from loading frames.
     */
    public final void paint(Graphics g) {
        frameCount++;
        // Cleared each frame so isIdle only reports true when this frame drew a loading indicator.
        loadingVisible = false;
        DrawUtil.fillAligned(g, 0, 0, 352, 416, 20, PALETTE[0], false);
        switch (state) {
            case -1: {
                // Centres the text in the space left under the header, e.g. a top of 40 gives y =
                // (416 - 40) / 2 = 188.
                int y = (416 - drawScreenHeader(g, texts[21], null)) / 2;
                mainFont.drawString(g, new StringBuffer().append(texts[21].toUpperCase()).append(loadingDots[0]).toString(), 176,
                        y, 17);
                drawSoftKeys(g, null, texts[100]);
                mainFont.drawString(g, loadingDots[loadingFrame], 176, y + mainFont.getLineHeight(), 17);
                loadingFrame++;
                if (loadingFrame >= loadingDots.length) {
                    loadingFrame = 0;
                }
                loadingVisible = true;
                // The loading view doubles as the trigger for network work: once no alert is up
                // and no thread runs, the first frame drawn here starts run.
                if (isIdle()) {
                    threadRunning = true;
                    new Thread(this).start();
                }
                break;
            }
            case 0: {
                int top = drawScreenHeader(g, texts[1].toUpperCase(), texts[73]);
                drawMenu(g, playerNames, cursor, top);
                // On the first choice no back key is offered, so leaving state 0 needs a slot to
                // be picked first.
                if (firstPlayerChoice) {
                    drawSoftKeys(g, texts[32], null);
                    break;
                }
                drawSoftKeys(g, texts[32], texts[100]);
                break;
            }
            case 1: {
                int top = drawScreenHeader(g, texts[6], texts[75]);
                drawMenu(g, gameModeMenu, cursor, top);
                drawSoftKeys(g, texts[32], texts[31]);
                break;
            }
            case 2: {
                drawScreenHeader(g, "ERROR", null);
                // Box height grows with the wrapped error text, e.g. 3 lines of a 12 pixel font
                // give 66, and the text is centred by (416 - 66) / 2 = 175.
                int lines = dialogFont.wrapLines(ProtocolClient.lastError.toCharArray(), 332).length;
                int height = lines * dialogFont.getFontHeight() + 30;
                int top = (416 - height) / 2;
                dialogFont.drawWrappedString(g, ProtocolClient.lastError, 10, top, 332, height, 17);
                drawSoftKeys(g, null, texts[31]);
                break;
            }
            case 4: {
                int top = drawScreenHeader(g, mainMenu[1], null);
                // The list fills the space between a game-name row above and the footer and
                // soft-key bar below, e.g. top 40, row 16 and a 12 pixel font give 416 - 40 - 32 -
                // 2 - 16 = 326.
                rankingList.setSize(352, 416 - top - (ITEM_HEIGHT << 1) - 2 - getPopupHeight());
                rankingList.setPosition(0, top + ITEM_HEIGHT);
                rankingList.paint(g);
                drawHeader(g, mainMenu[1]);
                DrawUtil.fillAligned(g, 0, top, 352, ITEM_HEIGHT, 20, PALETTE[5], false);
                mainFont.drawChars(g, mainController.getGameName().toUpperCase().toCharArray(), 176, top + (ITEM_HEIGHT >> 1), 3);
                // The footer sits directly under the list's visible height and pulses when cursor
                // 1, the pager row, is selected.
                int footerY = top + (ITEM_HEIGHT + rankingList.visibleHeight);
                DrawUtil.fillAligned(g, 0, footerY, 352, ITEM_HEIGHT + 2, 20,
                        cursor == 1 ? HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length] : PALETTE[5], false);
                // The back arrow shows from the second page onward and the forward arrow only
                // while pageStart + 20 is below totalPlayers, matching the checks keyPressed uses
                // before paging.
                if (pageStart > 1) {
                    dialogFont.drawStyledChars(g, 0, "<<".toCharArray(), 4, footerY + (ITEM_HEIGHT >> 1), 6);
                }
                if (pageStart + 20 < totalPlayers) {
                    dialogFont.drawStyledChars(g, 0, ">>".toCharArray(), 348, footerY + (ITEM_HEIGHT >> 1), 10);
                }
                // The range text always shows twenty ranks from pageStart, e.g. pageStart 21 reads
                // "showing 21-40 of" followed by totalPlayers.
                dialogFont.drawStyledChars(g, 0,
                        new StringBuffer().append("showing ").append(pageStart).append("-").append(pageStart + 19)
                        .append(" of ").append(totalPlayers).append(" players").toString().toCharArray(), 176,
                        footerY + (ITEM_HEIGHT >> 1), 3);
                // The left soft key is only offered while the list itself has focus, since fire on
                // the pager row does nothing.
                if (cursor == 0) {
                    drawSoftKeys(g, texts[99], texts[31]);
                    break;
                }
                drawSoftKeys(g, null, texts[31]);
                break;
            }
            case 5:
            case 7: {
                // States 5 and 7 share one layout; the title comes from gameModeMenu entry 0 for
                // the login form and entry 1 for registration.
                int top = drawScreenHeader(g, gameModeMenu[state == 7 ? 1 : 0], null);
                int fontHeight = mainFont.getFontHeight();
                // Each row holds a label line and a field line plus spacing, e.g. a 12 pixel font
                // gives (17 << 1) + 10 = 44.
                int rowStep = ((fontHeight + 5) << 1) + 10;
                // Centres four row steps plus one line in the space below the header, e.g.
                // screenHeight 416, top 40, font 12: (416 - 40 - 176 - 12) / 2 + 40 = 134.
                int y = (screenHeight - top - (rowStep << 2) - fontHeight) / 2 + top;
                for (int field = 0; field < 3; field++) {
                    String label = credentialHeaders[field];
                    int x = (screenWidth - inputFields[field].width) / 2;
                    // On the login form the third row is a button framed at the password field's
                    // width; pressing the left soft key with the cursor here sends action 11 with
                    // the name field.
                    if (state == 5 && field == 2) {
                        dialogFont.drawString(g, texts[41], x, y, 20);
                        y += mainFont.getFontHeight() + 5;
                        DrawUtil.fillAligned(g, (352 - inputFields[1].width) >> 1, y, inputFields[1].width,
                                inputFields[field].height, 20, PALETTE[6], false);
                        if (field == cursor) {
                            DrawUtil.strokeAligned(g, (352 - inputFields[1].width) >> 1, y, inputFields[1].width,
                                    inputFields[field].height, 20, HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length], 2);
                        } else {
                            DrawUtil.strokeAligned(g, (352 - inputFields[1].width) >> 1, y, inputFields[1].width,
                                    inputFields[field].height, 20, PALETTE[5], 2);
                        }
                        inputFields[field].drawButton(g, x, y, texts[42]);
                    } else {
                        // Other rows draw their header label and the field below it, pulsing the
                        // one under the cursor.
                        dialogFont.drawChars(g, label.toCharArray(), x, y, 20);
                        if (field == cursor) {
                            inputFields[field].draw(g, screenWidth, y + fontHeight + 1,
                                    HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length]);
                        } else {
                            inputFields[field].draw(g, screenWidth, y + fontHeight + 1, HIGHLIGHT_COLORS[5]);
                        }
                    }
                    y += rowStep;
                }
                // The register form adds wrapped text below the last row and its own soft-key
                // label.
                if (state == 7) {
                    dialogFont.drawWrappedChars(g, texts[76].toCharArray(), 10, y, 332, 40, 17);
                    drawSoftKeys(g, texts[103], texts[31]);
                    break;
                }
                // The login form's left soft key label depends on whether the cursor is on the
                // button row.
                if (cursor != 2) {
                    drawSoftKeys(g, texts[33], texts[31]);
                    break;
                }
                drawSoftKeys(g, texts[32], texts[31]);
                break;
            }
            case 6:
                drawSoftKeys(g, texts[30], null);
                break;
            case 8:
            case 9: {
                texts[93] = texts[96];
                // In state 9 the description follows the highlighted item, e.g. cursor 2 shows
                // texts[90]; state 8 shows one fixed description.
                int top = drawScreenHeader(g, texts[40], state == 9 ? texts[88 + cursor] : texts[74]);
                drawMenu(g, state == 9 ? playerOptionsMenu : mainMenu, cursor, top);
                drawSoftKeys(g, texts[32], texts[37]);
                break;
            }
            case 10: {
                // Draws the player's own profile from profileValues, which loadProfileValues must
                // have filled before state 10 is entered.
                String[] values = profileValues;
                Image avatar = playerAvatar;
                boolean hasAvatar = avatar != null;
                int top = drawScreenHeader(g, playerOptionsMenu[0], null);
                dialogFont.stringWidth(profileLabels[0]);
                drawField(g, profileLabels[0], values[0], 352, 0, top, 0);
                int y = top + (ITEM_HEIGHT + 1);
                // The unlabeled second row leaves room for the avatar drawn at the right edge by
                // narrowing the scrolling value width by the avatar's width.
                drawField(g, "", values[1], 352, hasAvatar ? avatar.getWidth() : 0, y, 1);
                y += ITEM_HEIGHT + 1;
                drawField(g, profileLabels[2], values[2], 352, 0, y, 2);
                y += ITEM_HEIGHT + 1;
                drawField(g, profileLabels[3], values[3], 352, 0, y, 3);
                y += ITEM_HEIGHT + 1;
                drawField(g, profileLabels[4], values[4], 352, 0, y, 4);
                y += ITEM_HEIGHT + 1;
                // The avatar is right-anchored at x 348 (anchor 24 is TOP|RIGHT) and clipped to a
                // 64 by 64 box starting at 284 = 348 - 64.
                if (hasAvatar) {
                    g.setClip(284, (headerHeight << 1) + 4, 64, 64);
                    g.drawImage(avatar, 348, (headerHeight << 1) + 4, 24);
                    DrawUtil.strokeAligned(g, 348, (headerHeight << 1) + 4, 64, 64, 24, 16777215, 1);
                }
                // A section bar like the header title bar splits the first five fields from the
                // last three.
                DrawUtil.fillAligned(g, 0, y, 352, headerHeight, 20, PALETTE[1], false);
                DrawUtil.drawGuideLine(g, 0, y, 352, y, PALETTE[6]);
                String sectionTitle = texts[48].toUpperCase();
                mainFont.drawStyledChars(g, 0, sectionTitle.toCharArray(), 8, y + (headerHeight >> 1), 6);
                y += headerHeight + 1;
                drawField(g, profileLabels[5], values[5], 352, 0, y, 5);
                y += ITEM_HEIGHT + 1;
                drawField(g, profileLabels[6], values[6], 352, 0, y, 6);
                y += ITEM_HEIGHT + 1;
                drawField(g, profileLabels[7], values[7], 352, 0, y, 7);
                drawSoftKeys(g, null, texts[31]);
                break;
            }
            case 11: {
                int top = drawScreenHeader(g, playerOptionsMenu[1], null);
                // The list leaves room for the game-name row, the tab row and the footer, hence
                // three row heights plus three pixels of gaps and the soft-key bar.
                rankingList.setSize(352, 416 - top - ITEM_HEIGHT * 3 - 3 - getPopupHeight());
                rankingList.setPosition(0, top + (ITEM_HEIGHT << 1) + 1);
                rankingList.paint(g);
                DrawUtil.fillAligned(g, 0, top, 352, ITEM_HEIGHT, 20, PALETTE[5], false);
                mainFont.drawChars(g, mainController.getGameName().toUpperCase().toCharArray(), 176, top + (ITEM_HEIGHT >> 1), 3);
                // Cursor 0 and 1 select the left and right tabs, 2 the list and 3 the pager
                // footer; each tab pulses when its cursor value is current.
                int tabsY = top + (ITEM_HEIGHT + 1);
                DrawUtil.fillAligned(g, 0, tabsY, 176, ITEM_HEIGHT, 20,
                        cursor == 0 ? HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length] : PALETTE[5], false);
                DrawUtil.fillAligned(g, 352, tabsY, 175, ITEM_HEIGHT, 24,
                        cursor == 1 ? HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length] : PALETTE[5], false);
                // The two tab captions use separate scroll slots 0 and 1 so each scrolls
                // independently within its half.
                mainFont.drawScrolling(0, g, mainMenu[1].toUpperCase(), 176, 88, tabsY + (ITEM_HEIGHT >> 1), 3);
                mainFont.drawScrolling(1, g, playerOptionsMenu[1].toUpperCase(), 171, 264, tabsY + (ITEM_HEIGHT >> 1), 3);
                int footerY = tabsY + (ITEM_HEIGHT + rankingList.visibleHeight);
                DrawUtil.fillAligned(g, 0, footerY, 352, ITEM_HEIGHT + 2, 20,
                        cursor == 3 ? HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length] : PALETTE[5], false);
                if (pageStart > 1) {
                    dialogFont.drawStyledChars(g, 0, "<<".toCharArray(), 4, footerY + (ITEM_HEIGHT >> 1), 6);
                }
                // Shows the forward arrow while a further page can start at or below totalPlayers,
                // e.g. pageStart 21 with 57 players gives 41 < 58.
                if (pageStart < totalPlayers && pageStart + placeholderNames.length < totalPlayers + 1) {
                    dialogFont.drawStyledChars(g, 0, ">>".toCharArray(), 348, footerY + (ITEM_HEIGHT >> 1), 10);
                }
                dialogFont.drawStyledChars(g, 0,
                        new StringBuffer().append("showing ").append(pageStart).append("-").append(pageStart + 19)
                        .append(" of ").append(totalPlayers).append(" players").toString().toCharArray(), 176,
                        footerY + (ITEM_HEIGHT >> 1), 3);
                // Soft keys depend on focus: the list offers texts[99], the tabs the usual select
                // key, and the pager row only back.
                if (cursor == 2) {
                    drawSoftKeys(g, texts[99], texts[31]);
                    break;
                }
                if (cursor != 3) {
                    drawSoftKeys(g, texts[32], texts[31]);
                    break;
                }
                drawSoftKeys(g, null, texts[31]);
                break;
            }
            case 12: {
                // Shows the balance with the coin image and texts[50] beside it, then a
                // highlighted button row for texts[59] when cursor is 0.
                int top = drawScreenHeader(g, playerOptionsMenu[3], null);
                DrawUtil.fillAligned(g, 0, top, 352, 10 + (ITEM_HEIGHT << 1), 20, PALETTE[2], false);
                int buttonColor = 3162176;
                if (cursor == 0) {
                    buttonColor = HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length];
                }
                // Anchor 33 is BOTTOM|HCENTER in Graphics terms, so this bar is centred and ends
                // at the lower edge of the top box.
                DrawUtil.fillAligned(g, 176, top + 10 + (ITEM_HEIGHT << 1) - 5, 176, ITEM_HEIGHT, 33, buttonColor, false);
                dialogFont.drawString(g, texts[57],
                        168 - mainFont.charsWidth(new StringBuffer().append(" ").append(balance).toString().toCharArray()),
                        top + 6, 24);
                mainFont.drawChars(g, new StringBuffer().append(" ").append(balance).toString().toCharArray(), 168, top + 6,
                        24);
                g.setClip(0, 0, 352, 416);
                g.drawImage(coinImage, 176, top + 5, 17);
                mainFont.drawString(g, texts[50].toUpperCase(), 184, top + 6, 20);
                if (balance == 0) {
                    mainFont.drawChars(g, texts[59].toUpperCase().toCharArray(), 176,
                            top + 10 + (ITEM_HEIGHT << 1) - 5 - (ITEM_HEIGHT >> 1), 3);
                } else {
                    mainFont.drawChars(g, texts[59].toUpperCase().toCharArray(), 176,
                            top + 10 + (ITEM_HEIGHT << 1) - 5 - (ITEM_HEIGHT >> 1), 3);
                }
                int y = top + (10 + (ITEM_HEIGHT << 1) + 1);
                DrawUtil.fillAligned(g, 0, y, 352, headerHeight, 20, PALETTE[1], false);
                DrawUtil.drawGuideLine(g, 0, y, 352, y, PALETTE[6]);
                mainFont.drawChars(g, texts[61].toUpperCase().toCharArray(), 8, y + (headerHeight >> 1), 6);
                y += headerHeight + 1;
                // A two-row box centres texts[63] and texts[62], with the coin image placed left
                // of the centred texts[62].
                DrawUtil.fillAligned(g, 0, y, 352, ITEM_HEIGHT << 1, 20, 1186332, false);
                DrawUtil.drawGuideLine(g, 0, y, 352, y, PALETTE[3]);
                dialogFont.drawChars(g, texts[63].toCharArray(), 176, y + 5, 17);
                dialogFont.drawChars(g, texts[62].toCharArray(), 184, y + 20, 17);
                g.setClip(0, 0, 352, 416);
                g.drawImage(coinImage, (352 - dialogFont.charsWidth(texts[62].toCharArray())) >> 1, y + 19, 17);
                y += (ITEM_HEIGHT << 1) + 1;
                DrawUtil.fillAligned(g, 0, y, 352, (ITEM_HEIGHT << 3) - ITEM_HEIGHT, 20, PALETTE[2], false);
                y += 8;
                // With a zero balance the page also shows texts[57] followed by "$5000" and
                // wrapped texts[64].
                if (balance == 0) {
                    y += 8;
                    dialogFont.drawChars(g,
                            new StringBuffer().append(texts[57]).append("$").append(5000).toString().toCharArray(), 176,
                            y, 17);
                    y += 16;
                    dialogFont.drawWrappedChars(g, texts[64].toCharArray(), 40, y, 272, 50, 17);
                }
                drawSoftKeys(g, texts[32], texts[31]);
                break;
            }
            case 13: {
                // Switches the dialog font style before drawing the help text over a cleared body.
                int top = drawScreenHeader(g, playerOptionsMenu[4], null);
                dialogFont.setStyle(2);
                DrawUtil.fillAligned(g, 0, top, 352, 416, 20, PALETTE[0], false);
                int textY = top + ITEM_HEIGHT + (ITEM_HEIGHT >> 1);
                int textHeight = 416 - textY - getPopupHeight();
                // The renderer's return value becomes the offset for the next frame and for the up
                // and down keys in state 13.
                scrollOffset = dialogFont.drawScrolledText(g, texts[17].toCharArray(), 8, textY, 336, textHeight, 20,
                        scrollOffset, 7, 16777215);
                drawSoftKeys(g, null, texts[31]);
                break;
            }
            case 14:
                drawMessage(g);
                drawSoftKeys(g, texts[30], null);
                break;
            default:
                break;
        }
        // Alerts draw over whatever the state drew; type 0 shows one confirm key and type 1 two
        // choices that keyPressed handles.
        if (alertPending) {
            drawMessage(g);
            switch (alertType) {
                case 0:
                    drawSoftKeys(g, texts[30], null);
                    break;
                case 1:
                    drawSoftKeys(g, texts[101], texts[102]);
                    break;
                default:
                    break;
            }
        }
        // The overlay darkens the frame by tiling alphaImage, then draws either the loading dialog
        // (type 0) or another player's profile (type 1).
        if (overlayVisible) {
            fillWithImage(g, alphaImage, 0, 0, 352, 416);
            switch (overlayType) {
                case 0: {
                    // Six rows plus the title band, e.g. 20 + 1 + 18 * 6 = 129 pixels, centred at
                    // y = (416 - 129) / 2 + 1 = 144.
                    int dialogHeight = headerHeight + 1 + (ITEM_HEIGHT + 2) * 6;
                    int y = (416 - dialogHeight) / 2 + 1;
                    DrawUtil.fillAligned(g, 18, y, 315, dialogHeight, 20, PALETTE[0], false);
                    y++;
                    DrawUtil.fillAligned(g, 19, y, 313, headerHeight, 20, PALETTE[4], false);
                    dialogFont.drawScrolling(0, g, texts[69], 310, 22, y + (headerHeight >> 1), 6);
                    int bodyY = y + (headerHeight + 1);
                    int textY = bodyY + (dialogHeight - (mainFont.getFontHeight() << 1)) / 2;
                    textY -= 10;
                    dialogFont.drawChars(g, texts[70].toCharArray(), 176, textY, 3);
                    dialogFont.drawChars(g, texts[71].toCharArray(), 176, textY + dialogFont.getFontHeight(), 3);
                    dialogFont.drawString(g, loadingDots[loadingFrame], 176,
                            textY + (dialogFont.getLineHeight() << 1), 3);
                    loadingFrame++;
                    if (loadingFrame >= loadingDots.length) {
                        loadingFrame = 0;
                    }
                    loadingVisible = true;
                    // Like state -1, the loading dialog starts the network thread when idle; this
                    // path is used for requests sent while an overlay is already shown.
                    if (isIdle()) {
                        threadRunning = true;
                        new Thread(this).start();
                        return;
                    }
                    break;
                }
                case 1: {
                    // Shows the fetched profile of a ranking entry; unlike state 10 it omits value
                    // 6 and stays until fire or soft right closes it.
                    String[] values = profileValues;
                    Image avatar = playerAvatar;
                    boolean hasAvatar = avatar != null;
                    int dialogHeight = headerHeight + 1 + (ITEM_HEIGHT + 2) * 6;
                    int dialogTop = (416 - dialogHeight) / 2;
                    int y = dialogTop + 1;
                    DrawUtil.fillAligned(g, 18, y, 315, dialogHeight, 20, PALETTE[0], false);
                    y++;
                    DrawUtil.fillAligned(g, 19, y, 313, headerHeight, 20, PALETTE[4], false);
                    mainFont.drawChars(g, values[0].toUpperCase().toCharArray(), 22, y + (headerHeight >> 1), 6);
                    y += headerHeight + 1;
                    drawField(g, "", values[1], 313, hasAvatar ? avatar.getWidth() : 0, y, 1);
                    y += ITEM_HEIGHT + 1;
                    drawField(g, profileLabels[2], values[2], 313, 19, y, 2);
                    y += ITEM_HEIGHT + 1;
                    drawField(g, profileLabels[3], values[3], 313, 19, y, 3);
                    y += ITEM_HEIGHT + 1;
                    drawField(g, profileLabels[4], values[4], 313, 19, y, 4);
                    y += ITEM_HEIGHT + 1;
                    drawField(g, profileLabels[5], values[5], 313, 19, y, 5);
                    y += ITEM_HEIGHT + 1;
                    drawField(g, profileLabels[7], values[7], 313, 19, y, 7);
                    if (hasAvatar) {
                        // The clip box sits left of x 328 by the avatar's width so the
                        // right-anchored image and its frame stay visible.
                        g.setClip(328 - avatar.getWidth(), dialogTop + headerHeight + 4, 64, 64);
                        g.drawImage(avatar, 328, dialogTop + headerHeight + 4, 24);
                        DrawUtil.strokeAligned(g, 328, dialogTop + headerHeight + 4, avatar.getWidth(), avatar.getHeight(), 24,
                                16777215, 1);
                    }
                    drawSoftKeys(g, null, texts[36]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shows the text as a one-key alert; the source state argument is not used.
     */
    private void setMessage(String text, int sourceState) {
        message = text;
        showAlert(message, (byte) 0);
    }

    /**
     * Centres wrapped message text in an 80 pixel block starting two rows above mid-screen, e.g.
     * 208 - 32 = 176 with 16 pixel rows.
     */
    private void drawMessage(Graphics g) {
        drawScreenHeader(g, texts[25], null);
        int y = 208 - (ITEM_HEIGHT << 1);
        dialogFont.drawWrappedChars(g, message.toCharArray(), 10, y, 332, 80, 17);
    }

    /**
     * Clears a bar along the bottom edge (anchor 36 is BOTTOM|LEFT) and writes the left label
     * flush left and the right label flush right; a null label is skipped.
     */
    private static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        int fontHeight = mainFont.getFontHeight();
        int captionY = 416 - fontHeight - 2;
        DrawUtil.fillAligned(g, 0, 416, 352, fontHeight + 4, 36, PALETTE[0], false);
        if (leftLabel != null) {
            String leftText = leftLabel.toUpperCase();
            mainFont.drawString(g, leftText, 1, captionY, 20);
        }
        if (rightLabel != null) {
            String rightText = rightLabel.toUpperCase();
            int textWidth = mainFont.stringWidth(rightText);
            mainFont.drawString(g, rightText, 352 - textWidth - 1, captionY, 20);
        }
    }

    /**
     * Equals the soft-key bar height, so screens subtract it to keep their content above the bar.
     */
    private static int getPopupHeight() {
        return mainFont.getFontHeight() + 4;
    }

    /**
     * Digit keys 48 to 57 pass the matching character '0' to '9'; any other code reaches the field
     * with the character 'z' and the raw code so the field can act on it.
     */
    private void handleTextKey(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            inputFields[cursor].handleKey(digits[keyCode - 48], keyCode);
            return;
        }
        inputFields[cursor].handleKey('z', keyCode);
    }

    /**
     * Up or the keypad 2 moves back and wraps, down or keypad 8 moves forward and wraps, e.g. with
     * 4 items cursor 3 goes to 0 and cursor 0 goes to 3; other keys leave it unchanged.
     */
    private void moveCursor(int keyCode, int count) {
        if (keyCode != KEY_UP && keyCode != KEY_ALT_UP) {
            if ((keyCode == KEY_DOWN || keyCode == KEY_ALT_DOWN) && ++cursor >= count) {
                cursor = 0;
            }
        } else if (--cursor < 0) {
            cursor = (byte) (count - 1);
        }
    }

    /**
     * Counts are stored as strings keyed by the state's decimal string, and keyPressed parses them
     * back with Integer.parseInt.
     */
    private void setMenuSize(int menuState, int count) {
        if (menuSizes == null) {
            menuSizes = new Hashtable<>(15);
        }
        menuSizes.put(new StringBuffer().append("").append(menuState).toString(),
                new StringBuffer().append("").append(count).toString());
    }

    /**
     * Focuses only the field whose index equals the cursor, so cursor values outside 0 to 2 leave
     * every field unfocused.
     */
    private void updateInputFocus() {
        for (int idx = 0; idx < inputFields.length; idx++) {
            inputFields[idx].focused = false;
        }
        if (cursor < inputFields.length && cursor >= 0) {
            inputFields[cursor].focused = true;
        }
    }

    /**
     * Handles keys in priority order: open alert, open overlay, generic menu wrap for states in
     * menuSizes, then the state's own handler.
     */
    public final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        // Alerts swallow every key; only their own confirm or choice keys close them.
        if (alertPending) {
            switch (alertType) {
                case 0:
                    // Confirm is left soft key, fire or keypad 5; dismissing the slot-selection
                    // alert in state 0 also clears firstPlayerChoice and reports the slot to the
                    // controller.
                    if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                        break;
                    }
                    if (state == 0) {
                        firstPlayerChoice = false;
                        mainController.selectPlayer(selectedPlayerIndex);
                    }
                    alertPending = false;
                    loadingVisible = false;
                    return;
                case 1:
                    // Confirming the reset restores the slot's default name, saves it and notifies
                    // the controller; confirmSelection then lands in state 8 because the name now
                    // has the default prefix.
                    if (keyCode == KEY_SOFT_LEFT) {
                        alertPending = false;
                        playerNames[selectedPlayerIndex] = new StringBuffer().append(texts[2]).append(selectedPlayerIndex + 1)
                                .toString();
                        saveSelectedPlayer();
                        mainController.onPlayerReset();
                        confirmSelection();
                        return;
                    }
                    if (keyCode == KEY_SOFT_RIGHT) {
                        alertPending = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // The loading overlay ignores keys; only the profile overlay closes, on fire or soft
        // right.
        if (overlayVisible) {
            if ((keyCode == KEY_FIRE || keyCode == KEY_SOFT_RIGHT) && overlayType == 1) {
                overlayVisible = false;
            }
            return;
        }
        boolean handled;
        // States 5 and 7 only wrap on the direction keys so that keypad 2 and 8 stay available for
        // text entry.
        String menuSize = (String) menuSizes.get(new StringBuffer().append("").append(state).toString());
        if (menuSize != null) {
            if (state != 7 && state != 5) {
                if (keyCode == KEY_UP || keyCode == 50 || keyCode == KEY_DOWN || keyCode == 56) {
                    moveCursor(keyCode, Integer.parseInt(menuSize));
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (keyCode == KEY_UP || keyCode == KEY_DOWN) {
                moveCursor(keyCode, Integer.parseInt(menuSize));
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if (handled) {
            updateInputFocus();
            return;
        }
        switch (state) {
            case -1:
                // Backing out of the loading screen resets the protocol client and returns to the
                // home menu.
                if (keyCode == KEY_SOFT_RIGHT) {
                    ProtocolClient.reset();
                    confirmSelection();
                }
                break;
            case 0: {
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                    if (keyCode == KEY_SOFT_RIGHT && !firstPlayerChoice) {
                        confirmSelection();
                        return;
                    }
                    break;
                }
                // Picking a different slot clears the client and session ids held by
                // ProtocolClient, so later requests identify the new player afresh.
                if (selectedPlayerIndex != cursor) {
                    ProtocolClient.clientId = 0;
                    ProtocolClient.sessionId = 0;
                }
                selectedPlayerIndex = cursor;
                // Selection is only finished when this alert is dismissed, which then clears
                // firstPlayerChoice and calls selectPlayer.
                showAlert(new StringBuffer().append(texts[98]).append(" ").append(getSelectedName()).append("!").toString(),
                        (byte) 0);
                return;
            }
            case 1: {
                // State 1 has no menuSizes entry, so any up or down key toggles between its two
                // items here.
                if (keyCode != KEY_UP && keyCode != KEY_ALT_UP && keyCode != KEY_DOWN && keyCode != KEY_ALT_DOWN) {
                    if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                        if (keyCode == KEY_SOFT_RIGHT) {
                            confirmSelection();
                            return;
                        }
                        break;
                    }
                    if (cursor == 0) {
                        setState(5);
                    } else {
                        setState(7);
                    }
                    cursor = 0;
                    return;
                }
                cursor = cursor == 0 ? (byte) 1 : (byte) 0;
                return;
            }
            case 2:
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53 && keyCode == KEY_SOFT_RIGHT) {
                    confirmSelection();
                    return;
                }
                break;
            // Confirm returns to slot choice; soft right restores the previous state without going
            // through setState, so cursor and focus are left as they were.
            case 3:
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        state = previousState;
                        return;
                    }
                    break;
                }
                setState(0);
                return;
            case 4: {
                // Cursor 0 means the list has focus and 1 the pager row; fire on the list asks for
                // the selected player's profile.
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        confirmSelection();
                    } else if (keyCode != KEY_UP && keyCode != KEY_ALT_UP) {
                        if (keyCode != KEY_DOWN && keyCode != KEY_ALT_DOWN) {
                            if (keyCode != KEY_LEFT && keyCode != KEY_ALT_LEFT) {
                                // Paging keeps a 20-rank window: right from pageStart 21 gives 41
                                // to 60, and the request is sent at once.
                                if ((keyCode == KEY_RIGHT || keyCode == KEY_ALT_RIGHT) && pageStart + 20 < totalPlayers) {
                                    int from = pageStart + 20;
                                    rangeFrom = from;
                                    pageStart = from;
                                    rangeTo = from + 19;
                                    enqueue(2);
                                    dispatchNext();
                                }
                            } else if (pageStart > 1) {
                                // Paging back subtracts 20 but never more than pageStart, e.g. 41
                                // gives 21 to 40.
                                int from = pageStart - Math.min(20, pageStart);
                                rangeFrom = from;
                                pageStart = from;
                                rangeTo = from + 19;
                                enqueue(2);
                                dispatchNext();
                            }
                        } else if (cursor == 0 && rankingList.moveDown() && (pageStart > 1 || pageStart + 20 < totalPlayers)) {
                            cursor = 1;
                        }
                    } else if (cursor == 0) {
                        rankingList.moveUp();
                    } else {
                        cursor = 0;
                    }
                } else if (cursor == 0) {
                    // A "-" in the name column means the row has no player, so an alert is shown
                    // instead of a request; otherwise the loading overlay opens and action 9
                    // fetches that row's profile.
                    if (rankingList.getRow(pageStart + rankingList.selectedRow - 1)[1].equals("-")) {
                        showAlert(texts[97], (byte) 0);
                    } else {
                        showOverlay(0);
                        enqueue(9);
                        dispatchNext();
                    }
                }
                // The list is focused exactly when cursor 0 is current.
                rankingList.focused = false;
                if (cursor == 0) {
                    rankingList.focused = true;
                    return;
                }
                break;
            }
            case 5: {
                if (keyCode == KEY_SOFT_RIGHT) {
                    setState(1);
                    cursor = 0;
                    return;
                }
                if (keyCode == KEY_SOFT_LEFT) {
                    // The left soft key submits: on the field rows it logs in, on the button row
                    // it asks for password recovery.
                    String name = inputFields[0].getText();
                    String pass = inputFields[1].getText();
                    if (cursor != 2) {
                        if (!name.equals("") && !pass.equals("")) {
                            // A name already held by a slot, compared ignoring case, is rejected
                            // before any request is sent.
                            for (int slot = 0; slot < playerNames.length; slot++) {
                                if (playerNames[slot].equalsIgnoreCase(name)) {
                                    setMessage(texts[26], 5);
                                    return;
                                }
                            }
                            // Login is followed by a score submission; command 0 saves the
                            // credentials on success and dispatches the queued submission.
                            loginPending = true;
                            enqueue(1);
                            enqueue(5);
                            dispatchNext();
                            break;
                        }
                        setMessage(texts[38], 5);
                        return;
                    }
                    // Recovery needs only the name, so only an empty name is rejected.
                    if (name.equals("")) {
                        setMessage(texts[27], 5);
                        return;
                    }
                    enqueue(11);
                    dispatchNext();
                    return;
                }
                handleTextKey(keyCode);
                return;
            }
            case 6:
                return;
            case 7: {
                if (keyCode == KEY_SOFT_RIGHT) {
                    setState(1);
                    cursor = 0;
                    return;
                }
                if (keyCode == KEY_SOFT_LEFT) {
                    String name = inputFields[0].getText();
                    String pass = inputFields[1].getText();
                    String email = inputFields[2].getText();
                    // All three fields must be filled and the name must be 4 to 10 characters; a 3
                    // character name shows texts[72].
                    if (!name.equals("") && !pass.equals("") && !email.equals("")) {
                        // Registration is followed by a score submission, and registerPending
                        // makes the final reply show the account alert.
                        if (name.length() >= 4 && name.length() <= 10) {
                            registerPending = true;
                            enqueue(4);
                            enqueue(5);
                            dispatchNext();
                            return;
                        }
                        setMessage(texts[72], 5);
                        break;
                    }
                    setMessage(texts[38], 5);
                    break;
                }
                handleTextKey(keyCode);
                return;
            }
            case 8: {
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        mainController.exitLive();
                        return;
                    }
                    break;
                }
                // Dispatch goes by text id, so the ranking item (id 8) always requests ranks 1 to
                // 20 and resets paging.
                switch (mainMenuIds[cursor]) {
                    case 6:
                        setState(1);
                        break;
                    case 8:
                        rangeFrom = 1;
                        rangeTo = 20;
                        enqueue(2);
                        dispatchNext();
                        pageStart = 1;
                        break;
                    case 9:
                        setState(0);
                        break;
                    case 16:
                        setState(13);
                        scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            case 9: {
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        mainController.exitLive();
                        return;
                    }
                    break;
                }
                switch (cursor) {
                    case 0:
                        // Profile and ranking requests first submit the score; when ProtocolClient
                        // is not identified a login with the stored slot credentials is queued
                        // ahead of them.
                        if (ProtocolClient.isIdentified()) {
                            enqueue(5);
                            enqueue(7);
                        } else {
                            useSavedCredentials = true;
                            enqueue(1);
                            enqueue(5);
                            enqueue(7);
                        }
                        dispatchNext();
                        break;
                    case 1:
                        if (ProtocolClient.isIdentified()) {
                            enqueue(5);
                            enqueue(3);
                        } else {
                            useSavedCredentials = true;
                            enqueue(1);
                            enqueue(5);
                            enqueue(3);
                        }
                        dispatchNext();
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
                        // Reset asks for confirmation through a two-choice alert handled at the
                        // top of keyPressed.
                        showAlert(texts[95], (byte) 1);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 10:
                if (keyCode == KEY_SOFT_RIGHT) {
                    confirmSelection();
                    return;
                }
                break;
            case 11: {
                // Left and right switch tabs on cursor 0 and 1 and page on 2 and 3; up and down
                // move through tabs, list and pager row.
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != 53) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        confirmSelection();
                        globalTabOpen = false;
                        return;
                    }
                    if (keyCode != KEY_LEFT && keyCode != KEY_ALT_LEFT) {
                        if (keyCode != KEY_RIGHT && keyCode != KEY_ALT_RIGHT) {
                            if (keyCode != KEY_UP && keyCode != KEY_ALT_UP) {
                                if (keyCode != KEY_DOWN && keyCode != KEY_ALT_DOWN) {
                                    break;
                                }
                                // Down from the list reaches the pager row only when moveDown
                                // reports true and more than one page exists; other positions step
                                // down by one up to 3.
                                if (cursor == 2) {
                                    if (rankingList.moveDown() && (pageStart > 1 || pageStart + 20 < totalPlayers)) {
                                        cursor = 3;
                                    }
                                } else if (cursor < 3) {
                                    cursor++;
                                }
                                rankingList.focused = false;
                                if (cursor == 2) {
                                    rankingList.focused = true;
                                    return;
                                }
                                break;
                            }
                            // Up from the list returns to the tab row only when moveUp reports
                            // true.
                            if (cursor == 2) {
                                if (rankingList.moveUp()) {
                                    cursor = 1;
                                }
                            } else if (cursor > 0) {
                                cursor--;
                            }
                            rankingList.focused = false;
                            if (cursor == 2) {
                                rankingList.focused = true;
                                return;
                            }
                            break;
                        }
                        // Right moves from the left tab to the right tab; on the list or pager row
                        // it pages forward with action 10.
                        if (cursor == 0) {
                            cursor = 1;
                            return;
                        }
                        if (cursor != 3 && cursor != 2 || pageStart + 20 >= totalPlayers) {
                            break;
                        }
                        int from = pageStart + 20;
                        rangeFrom = from;
                        pageStart = from;
                        rangeTo = from + 19;
                        enqueue(10);
                        dispatchNext();
                        return;
                    }
                    // Left moves from the right tab to the left tab; on the list or pager row it
                    // pages back with action 10.
                    if (cursor == 1) {
                        cursor = 0;
                        return;
                    }
                    if (cursor != 3 && cursor != 2 || pageStart <= 1) {
                        break;
                    }
                    int from = pageStart - Math.min(20, pageStart);
                    rangeFrom = from;
                    pageStart = from;
                    rangeTo = from + 19;
                    enqueue(10);
                    dispatchNext();
                    return;
                }
                // Fire on the list opens the profile of the selected row, with the same "-" check
                // as state 4.
                if (cursor == 2) {
                    if (rankingList.getRow(pageStart + rankingList.selectedRow - 1)[1].equals("-")) {
                        showAlert(texts[97], (byte) 0);
                        break;
                    }
                    showOverlay(0);
                    enqueue(9);
                    dispatchNext();
                    return;
                }
                switch (cursor) {
                    case 0:
                        // The left tab reloads ranks 1 to 20 with globalTabOpen set, so the reply
                        // returns to this state with the list focused.
                        rangeFrom = 1;
                        pageStart = 1;
                        rangeTo = 20;
                        globalTabOpen = true;
                        enqueue(2);
                        dispatchNext();
                        break;
                    case 1:
                        // The right tab submits the score and asks for the player's own ranking,
                        // whose reply also shows state 11.
                        globalTabOpen = false;
                        enqueue(5);
                        enqueue(3);
                        dispatchNext();
                        break;
                    default:
                        break;
                }
                return;
            }
            case 12:
                if (keyCode == KEY_SOFT_RIGHT) {
                    confirmSelection();
                    return;
                }
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE || cursor == 0 || cursor == 1 || cursor != 2) {
                    break;
                }
                return;
            case 13:
                // Soft right leaves the help text, and up and down scroll it, with up stopping at
                // offset 0.
                if (keyCode == KEY_SOFT_RIGHT) {
                    confirmSelection();
                }
                if (keyCode != KEY_UP && keyCode != KEY_ALT_UP) {
                    if (keyCode != KEY_DOWN && keyCode != KEY_ALT_DOWN) {
                        break;
                    }
                    scrollOffset++;
                    return;
                }
                if (scrollOffset > 0) {
                    scrollOffset--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The arguments are ignored; the layout assumes a 352 by 416 canvas.
     */
    public final void setScreenSize(int width, int height) {
        screenWidth = 352;
        screenHeight = 416;
    }

    /**
     * Fills the eight profile slots from values of the last reply, looked up by numeric key in
     * NetworkTask; slot 7 is built as the sentence "You are" rank "of" total "players.".
     */
    private void loadProfileValues() {
        if (profileValues == null) {
            profileValues = new String[8];
        }
        profileValues[0] = new StringBuffer().append("").append(NetworkTask.findValue(56)).toString();
        profileValues[2] = new StringBuffer().append("").append(NetworkTask.findValue(66)).toString();
        profileValues[1] = new StringBuffer().append("").append(NetworkTask.findValue(62)).toString();
        profileValues[3] = new StringBuffer().append("").append(NetworkTask.findValue(60)).toString();
        profileValues[4] = new StringBuffer().append("").append(NetworkTask.findValue(61)).toString();
        profileValues[6] = new StringBuffer().append("").append(NetworkTask.findValue(63)).toString();
        profileValues[5] = new StringBuffer().append("").append(NetworkTask.findValue(64)).toString();
        profileValues[7] = new StringBuffer().append("You are ").append(NetworkTask.findValue(67)).append(" of ")
                .append(NetworkTask.findValue(69)).append(" players.").toString();
    }

    /**
     * Sets every cell of the four column arrays to "-", the value keyPressed checks before
     * requesting a profile.
     */
    private static void resetColumns() {
        for (int idx = 0; idx < listSize; idx++) {
            placeholderRanks[idx] = "-";
        }
        for (int idx = 0; idx < listSize; idx++) {
            placeholderExtras[idx] = "-";
        }
        for (int idx = 0; idx < listSize; idx++) {
            placeholderNames[idx] = "-";
        }
        for (int idx = 0; idx < listSize; idx++) {
            placeholderScores[idx] = "-";
        }
    }

    /**
     * Stores the action at the tail and wraps the tail at queueSize; nothing is sent until
     * dispatchNext runs.
     */
    private static void enqueue(int action) {
        requestQueue[queueTail] = action;
        if (++queueTail == queueSize) {
            queueTail = 0;
        }
    }

    /**
     * Pops one action, switches to the loading view unless an overlay is open, prepares the
     * matching request and returns true; with an empty queue it resets NetworkTask to state 0 and
     * returns false, which callers in run use to detect the end of a chain.
     */
    private boolean dispatchNext() {
        boolean skipSend = false;
        int action;
        // An empty queue is marked by -1 so the switch below is skipped.
        if (queueHead == queueTail) {
            action = -1;
        } else {
            action = requestQueue[queueHead];
            if (++queueHead == queueSize) {
                queueHead = 0;
            }
        }
        // With an overlay open its loading dialog is the indicator, so the screen underneath stays
        // as it was.
        if (!overlayVisible) {
            setState(-1);
        }
        if (action != -1) {
            switch (action) {
                case 1:
                    // Menu requests set useSavedCredentials so the stored slot name and password
                    // are used; the forms use the text fields.
                    if (useSavedCredentials) {
                        ProtocolClient.sendLogin(playerNames[selectedPlayerIndex], playerPasswords[selectedPlayerIndex]);
                        break;
                    }
                    ProtocolClient.sendLogin(inputFields[0].getText(), inputFields[1].getText());
                    break;
                case 2:
                    ProtocolClient.requestRanking(rangeFrom, rangeTo);
                    break;
                case 3:
                    ProtocolClient.requestMyRanking();
                    break;
                case 4:
                    ProtocolClient.sendRegister(inputFields[0].getText(), inputFields[1].getText(), inputFields[2].getText());
                    break;
                // Sends the score from the controller with the achievement flags as a string of 1s
                // and 0s, padded with a run of 0s, and the controller's game state.
                case 5: {
                    String scoreText = mainController.getScoreText();
                    StringBuffer achievements = new StringBuffer();
                    boolean[] unlocked = mainController.getAchievements();
                    for (int idx = 0; idx < unlocked.length; idx++) {
                        achievements.append(unlocked[idx] ? "1" : "0");
                    }
                    System.out.println(new StringBuffer().append("achiv = ").append(achievements.toString())
                            .append(" end").toString());
                    System.out.println(new StringBuffer().append("getGameState = ").append(mainController.getGameState())
                            .append(" end").toString());
                    ProtocolClient.submitScore(Integer.parseInt(scoreText), 9999000, 900,
                            new StringBuffer().append(achievements.toString()).append("000000000000000000000000000000")
                            .toString(), mainController.getGameState());
                    break;
                }
                case 6:
                    ProtocolClient.requestStatus();
                    break;
                case 7:
                    playerAvatar = null;
                    ProtocolClient.requestProfile();
                    break;
                // The avatar request skips scheduleSend below.
                case 8:
                    skipSend = true;
                    ProtocolClient.requestAvatar();
                    break;
                case 9:
                    // Uses the same row index as the "-" check in keyPressed, so the selection
                    // must not change between that check and this dispatch.
                    ProtocolClient.requestPlayerProfile(rankingList.getRow(pageStart + rankingList.selectedRow - 1)[1]);
                    break;
                case 10:
                    ProtocolClient.requestPlayerRanking(rangeFrom, rangeTo);
                    break;
                case 11:
                    ProtocolClient.recoverPassword(inputFields[0].getText());
                    break;
                case 12:
                    ProtocolClient.requestBalance();
                    break;
                default:
                    break;
            }
            if (!skipSend) {
                ProtocolClient.scheduleSend();
            }
            // Until some reply has been processed each dispatch also raises an alert, which must
            // be dismissed before isIdle lets the thread start.
            if (!serverResponded) {
                setMessage(texts[87], 0);
            }
            return true;
        }
        NetworkTask.setState((byte) 0);
        return false;
    }

    /**
     * After a successful login or registration, copies the form's name and password into the
     * selected slot unless the stored credentials were used, then persists the slot and the user
     * and pass entries.
     */
    private void saveCredentials() {
        if (!useSavedCredentials) {
            username = inputFields[0].getText();
            password = inputFields[1].getText();
            playerNames[selectedPlayerIndex] = username;
            playerPasswords[selectedPlayerIndex] = password;
        }
        useSavedCredentials = false;
        saveSelectedPlayer();
        // When stored credentials were used, username and password keep their earlier values, the
        // empty string until a form login succeeds.
        LocalStorage.write(FILE_LOC, new String[]{"user", "pass"}, new String[]{username, password});
    }

    /**
     * Only sets the type and flag; paint draws it and, for type 0, starts the network thread.
     */
    private void showOverlay(int type) {
        overlayType = (byte) type;
        overlayVisible = true;
    }

    /**
     * True only when no alert is up, no thread is running and this frame drew a loading indicator.
     */
    private boolean isIdle() {
        if (!alertPending && !threadRunning) {
            return loadingVisible;
        }
        return false;
    }

    /**
     * Runs on its own thread: performs one exchange, then acts on the reply by command number,
     * often dispatching the next queued action, which the next loading frame picks up.
     */
    public final void run() {
        System.out.println("enter thread netlive");
        threadRunning = true;
        try {
            // Checks again on this thread that the loading view is still showing and no alert has
            // appeared since paint started it.
            if (!alertPending && loadingVisible) {
                serverClient.run();
                serverResponded = true;
                // Reply state 2 is handled by command below; state -1 clears the queue and shows
                // the error screen.
                if (NetworkTask.getState() == 2) {
                    // An expired session queues a login and dispatches the next action.
                    if (NetworkTask.sessionExpired) {
                        enqueue(1);
                        dispatchNext();
                    } else {
                        switch (Integer.parseInt(NetworkTask.serverCommand)) {
                            case 0:
                                // Flag 5 in the reply decides success: on success the credentials
                                // are saved and the chain continues; otherwise the pending actions
                                // are dropped and the home menu shown.
                                if (ProtocolClient.hasFlag(5)) {
                                    saveCredentials();
                                    if (!dispatchNext()) {
                                        confirmSelection();
                                    }
                                    break;
                                }
                                // Setting head to tail empties the queue without touching its
                                // contents.
                                queueHead = queueTail;
                                confirmSelection();
                                break;
                            case 1:
                                ProtocolClient.parseRanking();
                                // The same ranking reply lands in state 11 or state 4 depending on
                                // which tab or menu asked for it.
                                if (globalTabOpen) {
                                    setState(11);
                                    cursor = 2;
                                } else {
                                    setState(4);
                                }
                                rankingList.scrollTo(0);
                                rankingList.focused = true;
                                break;
                            case 2:
                                globalTabOpen = false;
                                ProtocolClient.parseRanking();
                                setState(11);
                                // Scrolls to a position only when one was set, otherwise the list
                                // keeps its own position and focus.
                                if (pendingScrollIndex > 0) {
                                    cursor = 2;
                                    rankingList.scrollTo(pendingScrollIndex);
                                    rankingList.focused = true;
                                }
                                break;
                            case 3:
                                // On failure the queue is emptied and the register form shown
                                // again; on success the account alert appears once the chain ends.
                                if (ProtocolClient.hasFlag(5)) {
                                    saveCredentials();
                                    if (!dispatchNext()) {
                                        showAlert(new StringBuffer().append(credentialHeaders[0]).append(" (")
                                                .append(inputFields[0].getText()).append(") ").append(texts[29]).toString(),
                                                (byte) 0);
                                        confirmSelection();
                                    }
                                    break;
                                }
                                queueHead = queueTail;
                                setState(7);
                                break;
                            case 4:
                                // When value 5 reads "2" the reply's value 55 is handed to the
                                // controller.
                                if (ProtocolClient.findValue(5).equals("2")) {
                                    String serverData = ProtocolClient.findValue(55);
                                    mainController.setServerData(serverData);
                                }
                                // Ends a chain: with nothing left queued it returns to the home
                                // menu and shows an alert chosen by registerPending and
                                // loginPending.
                                if (!dispatchNext()) {
                                    confirmSelection();
                                    if (registerPending) {
                                        showAlert(new StringBuffer().append(credentialHeaders[0]).append(" (")
                                                .append(inputFields[0].getText()).append(") ").append(texts[29]).toString(),
                                                (byte) 0);
                                    } else if (!loginPending) {
                                        showAlert("Synchor succeed!!!", (byte) 0);
                                    }
                                    loginPending = false;
                                    registerPending = false;
                                }
                                break;
                            case 5:
                                loadProfileValues();
                                // If the profile has an image path, action 8 fetches the avatar
                                // first and command 9 then shows the profile.
                                if (ProtocolClient.hasImagePath()) {
                                    enqueue(8);
                                    dispatchNext();
                                    break;
                                }
                                setState(10);
                                break;
                            case 6:
                                loadProfileValues();
                                if (ProtocolClient.hasImagePath()) {
                                    enqueue(8);
                                    dispatchNext();
                                    break;
                                }
                                // Another player's profile appears as overlay type 1 over the
                                // current screen.
                                showOverlay(1);
                                break;
                            case 7:
                                confirmSelection();
                                break;
                            case 9:
                                playerAvatar = ProtocolClient.getImage();
                                // The avatar reply goes to whichever view is waiting: the profile
                                // overlay when one is open, otherwise state 10.
                                if (overlayVisible) {
                                    showOverlay(1);
                                    break;
                                }
                                setState(10);
                                break;
                            case 10:
                                // The balance reply sets the figure shown in state 12; a
                                // non-numeric value throws and is caught below.
                                balance = Integer.parseInt(ProtocolClient.findValue(63));
                                Integer.parseInt(ProtocolClient.findValue(74));
                                Integer.parseInt(ProtocolClient.findValue(52));
                                setState(12);
                                break;
                            default:
                                break;
                        }
                    }
                    // Any message from the server is shown as an alert after the reply is handled,
                    // replacing an alert set above.
                    if (ProtocolClient.hasServerMessage()) {
                        showAlert(ProtocolClient.serverMessage, (byte) 0);
                    }
                } else if (NetworkTask.getState() == -1) {
                    queueHead = queueTail;
                    queueHead = 0;
                    queueTail = 0;
                    System.out.println(ProtocolClient.lastError);
                    setState(2);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        threadRunning = false;
    }

    /**
     * Draws two bands, the logo (or texts[0] when no logo) and a title bar, and returns their
     * combined height, 40 by default.
     */
    private int drawHeader(Graphics g, String title) {
        DrawUtil.fillAligned(g, 0, 0, 352, headerHeight, 20, PALETTE[0], false);
        if (logoImage == null) {
            mainFont.drawStyledChars(g, 0, texts[0].toUpperCase().toCharArray(), 176, headerHeight / 2, 3);
        } else {
            g.drawImage(logoImage, 176, headerHeight >> 1, 3);
        }
        int y = headerHeight;
        headerRedraw = false;
        DrawUtil.fillAligned(g, 0, y, 352, headerHeight, 20, PALETTE[1], false);
        DrawUtil.drawGuideLine(g, 0, y, 352, y, PALETTE[6]);
        String titleText = title.toUpperCase();
        mainFont.drawStyledChars(g, 0, titleText.toCharArray(), 8, y + headerHeight / 2, 6);
        // The player name appears right-aligned in the title bar once the first slot choice is
        // done.
        if (selectedPlayerIndex >= 0 && !firstPlayerChoice) {
            dialogFont.drawStyledChars(g, 0,
                    new StringBuffer().append(texts[1]).append(" ").append(getSelectedName()).toString().toCharArray(), 344,
                    y + headerHeight / 2, 10);
        }
        return y + headerHeight;
    }

    /**
     * Adds the tiled background below the header and an optional wrapped description box,
     * returning the y where content should start.
     */
    private int drawScreenHeader(Graphics g, String title, String description) {
        int top = drawHeader(g, title);
        bodyRedraw = false;
        fillWithImage(g, backgroundImage, 0, top, 352, 416 - top);
        if (description != null) {
            int lines = dialogFont.wrapLines(description.toCharArray(), 336).length;
            // Box height is lines times font height plus 15, and content starts 5 pixels lower,
            // e.g. 2 lines of 12 pixels from top 40 give 84.
            int boxHeight = lines * mainFont.getFontHeight() + 15;
            DrawUtil.fillAligned(g, 0, top, 352, boxHeight, 20, PALETTE[2], false);
            dialogFont.drawWrappedChars(g, description.toCharArray(), 8, top + 3, 336, boxHeight, 20);
            top += boxHeight + 5;
        }
        return top;
    }

    /**
     * Draws one profile row centred horizontally: a label cell sized to the label plus 16 pixels
     * and a scrolling value cell filling the rest, minus reservedWidth.
     */
    private void drawField(Graphics g, String label, String value, int width, int reservedWidth, int y, int style) {
        int left = (352 - width) / 2;
        int labelWidth = dialogFont.stringWidth(label) + 16;
        // When the label measures zero width the label cell is dropped so the value cell spans the
        // whole row.
        if (labelWidth == 16) {
            labelWidth = 0;
        }
        DrawUtil.fillAligned(g, left, y, labelWidth, ITEM_HEIGHT, 20, PALETTE[2], false);
        DrawUtil.fillAligned(g, left + labelWidth, y, width - labelWidth, ITEM_HEIGHT, 20, PALETTE[3], false);
        dialogFont.drawStyledChars(g, 1, label.toCharArray(), left + 8, y + (ITEM_HEIGHT >> 1), 6);
        // The style argument doubles as the scroll slot, so each row index keeps its own scroll
        // state.
        dialogFont.drawScrolling(style, g, value, width - labelWidth - reservedWidth - 5, left + labelWidth + 5,
                y + (ITEM_HEIGHT >> 1), 6);
    }

    /**
     * Draws each item as a bar with its upper-cased text, stepping fontHeight + 3 per row; the
     * selected row is 2 pixels taller and pulses.
     */
    private void drawMenu(Graphics g, String[] items, int selectedIndex, int startY) {
        // Widens the clip, which fillWithImage may have left set to the background rectangle, so
        // every row is visible.
        g.setClip(0, 0, 400, 400);
        int count = items.length;
        int fontHeight = mainFont.getFontHeight();
        int rowStep = fontHeight + 3;
        int y = startY;
        for (int idx = 0; idx < count; idx++) {
            if (idx == selectedIndex) {
                DrawUtil.fillAligned(g, 0, y, 352, fontHeight + 2, 20, HIGHLIGHT_COLORS[frameCount % HIGHLIGHT_COLORS.length], false);
            } else {
                DrawUtil.fillAligned(g, 0, y, 352, fontHeight, 20, PALETTE[5], false);
            }
            mainFont.drawChars(g, items[idx].toUpperCase().toCharArray(), 8, y, 20);
            y += rowStep;
        }
    }

    /**
     * Sets the alert state only; paint draws it on the next frame and keyPressed waits for its
     * keys.
     */
    private void showAlert(String text, byte type) {
        alertType = type;
        alertPending = true;
        message = text;
    }

    /**
     * Tiles the image across the rectangle from its top-left corner and clips the overhang; with
     * no image the area is filled with colour 0. The clip remains set to the rectangle on return.
     */
    public static void fillWithImage(Graphics g, Image image, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        if (image == null) {
            g.setColor(0);
            g.fillRect(x, y, width, height);
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // One extra row and column cover any remainder, e.g. 352 wide with a 64 pixel tile draws
        // 352 / 64 + 1 = 6 columns.
        for (int row = 0; row < height / h + 1; row++) {
            for (int col = 0; col < width / w + 1; col++) {
                g.drawImage(image, x + col * w, y + row * h, 20);
            }
        }
    }
}
