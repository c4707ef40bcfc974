/*
 * Builds requests for a remote game server by queuing a command code and numbered, typed
 * parameters through NetworkTask's static helpers, and turns a ranking reply into rows for
 * LiveScreen.rankingList. All state is static, so every instance shares it. The constructor must
 * run before parseRanking, since it sizes the four column arrays to rowCount and fills them with
 * "-". The version it stores is attached as parameter 8 to most requests. parseRanking reads
 * single reply fields through findValue and repeated entries from the parallel type and value
 * arrays.
 */
package unnamed;

public final class ProtocolClient
extends NetworkTask {
    private static String[] thirdColumn;
    private static String[] secondColumn;
    private static String[] scores;
    private static String[] names;
    /**
     * Rows per ranking page; the column arrays are sized from it and every loop below assumes they
     * hold exactly rowCount entries.
     */
    private static int rowCount = 20;
    private static int appVersion = 130;

    public static final void requestBalance() {
        NetworkTask.addCommand(10);
    }

    /**
     * Replaces the shared arrays and version, so constructing a second instance discards any
     * ranking already parsed.
     */
    public ProtocolClient(int version) {
        appVersion = version;
        ProtocolClient.scores = new String[rowCount];
        ProtocolClient.secondColumn = new String[rowCount];
        ProtocolClient.thirdColumn = new String[rowCount];
        ProtocolClient.names = new String[rowCount];
        ProtocolClient.clearColumns();
    }

    public static final void sendLogin(String userName, String password) {
        NetworkTask.addCommand(0);
        NetworkTask.addParam(56, userName);
        NetworkTask.addParam(57, password);
        NetworkTask.addParam(70, "YOUR_GAME_ID");
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void sendRegister(String userName, String password, String email) {
        NetworkTask.addCommand(3);
        NetworkTask.addParam(56, userName);
        NetworkTask.addParam(57, password);
        NetworkTask.addParam(58, email);
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void submitScore(int score, int secondValue, int extraValue, String achievements, String gameState) {
        NetworkTask.addCommand(4);
        NetworkTask.addIntParam(53, extraValue);
        NetworkTask.addIntParam(51, score);
        NetworkTask.addIntParam(52, secondValue);
        NetworkTask.addParam(55, gameState);
        NetworkTask.addParam(54, achievements);
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void requestRanking(int start, int count) {
        NetworkTask.addCommand(1);
        // The caller's one-based start becomes a zero-based offset here (start 1 sends 0);
        // parseRanking adds 1 back to field 71.
        NetworkTask.addIntParam(71, start - 1);
        NetworkTask.addIntParam(72, count);
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void requestProfile() {
        NetworkTask.addCommand(5);
    }

    public static final void requestPlayerProfile(String playerName) {
        NetworkTask.addCommand(6);
        NetworkTask.addParam(75, playerName);
    }

    public static final void requestAvatar() {
        // Unlike the other requests, this sets the command string directly and schedules an image
        // load instead of queuing parameters.
        NetworkTask.setImageBaseUrl("http://server.example");
        NetworkTask.serverCommand = "9";
        NetworkTask.scheduleImageLoad();
    }

    public static final void recoverPassword(String userName) {
        NetworkTask.addCommand(7);
        NetworkTask.addParam(56, userName);
    }

    public static final void requestPlayerRanking(int start, int count) {
        NetworkTask.addCommand(2);
        // Unlike requestRanking, start is sent unchanged, without the one-based conversion.
        NetworkTask.addIntParam(71, start);
        NetworkTask.addIntParam(72, count);
        NetworkTask.addIntParam(3, ProtocolClient.clientId);
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void requestMyRanking() {
        NetworkTask.addCommand(2);
        NetworkTask.addIntParam(8, appVersion);
    }

    public static final void requestStatus() {
        NetworkTask.addCommand(8);
        NetworkTask.addIntParam(4, 0);
    }

    public static final void parseRanking() {
        int index = 0;
        ProtocolClient.clearColumns();
        String response = NetworkTask.findValue(69);
        if (response != null) {
            LiveScreen.totalPlayers = Integer.parseInt(response);
        }
        response = NetworkTask.findValue(73);
        if (response != null) {
            // Field 71 must be present whenever field 73 is, because parseInt throws on a missing
            // or non-numeric value.
            LiveScreen.pageStart = Integer.parseInt(NetworkTask.findValue(71)) + 1;
            // Converts the player's absolute rank to a row on this page: offset 20 gives pageStart
            // 21, so rank 27 selects row 6.
            int row = Integer.parseInt(response) - LiveScreen.pageStart;
            // highlight the player's own row when it is on the received page
            if (row >= 0 && row < rowCount) {
                LiveScreen.cursor = 2;
                LiveScreen.rankingList.selectedRow = row;
                LiveScreen.rankingList.focused = true;
            }
            LiveScreen.pendingScrollIndex = Integer.parseInt(response);
        }
        // Labels run from pageStart upward, e.g. "21" to "40"; without field 73 the previous
        // pageStart is reused.
        String[] rankLabels = new String[rowCount];
        for (int i = 1; i <= rowCount; i++) {
            rankLabels[i - 1] = "" + (LiveScreen.pageStart - 1 + i);
        }
        // Names come from the leading run of string entries typed 56; the first entry of another
        // type ends the run, leaving later rows at "-".
        for (int i = 0; i < rowCount && index < stringCount && stringTypes[index] == 56; ++i, ++index) {
            ProtocolClient.names[i] = stringValues[index];
        }
        int row = 0;
        // Numeric entries are read from index 1 on, and paramIndex carries across the three loops,
        // so the reply must list all type-51 values, then 52, then 53.
        int paramIndex = 1;
        while (row < rowCount && paramIndex < numericCount && numberTypes[paramIndex] == 51) {
            ProtocolClient.scores[row] = "" + numbers[paramIndex];
            ++row;
            ++paramIndex;
        }
        row = 0;
        while (row < rowCount && paramIndex < numericCount && numberTypes[paramIndex] == 52) {
            ProtocolClient.secondColumn[row] = "" + numbers[paramIndex];
            ++row;
            ++paramIndex;
        }
        row = 0;
        while (row < rowCount && paramIndex < numericCount && numberTypes[paramIndex] == 53) {
            ProtocolClient.thirdColumn[row] = "" + numbers[paramIndex];
            ++row;
            ++paramIndex;
        }
        // Only the rank labels, names and scores are shown, in columns 10, 160 and 60 pixels wide,
        // with rows four pixels taller than a font line.
        LiveScreen.rankingList.setData(rankLabels, ProtocolClient.names, ProtocolClient.scores, new int[]{10, 160, 60}, LiveScreen.mainFont.getLineHeight() + 4);
    }

    /**
     * Puts "-" in every row, so rows a short reply does not fill show a placeholder rather than
     * old data.
     */
    private static final void clearColumns() {
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.names[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.thirdColumn[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.scores[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.secondColumn[i] = "-";
        }
    }
}
