package unnamed;

public final class ProtocolClient
extends ProtocolBase {
    private static String[] thirdColumn;
    private static String[] secondColumn;
    private static String[] firstColumn;
    private static String[] names;
    private static int rowCount = 20;
    private static int appVersion = 130;

    public static final void sendKeepAlive() {
        ProtocolBase.beginRequest(10);
    }

    public ProtocolClient(int version) {
        appVersion = version;
        ProtocolClient.firstColumn = new String[rowCount];
        ProtocolClient.secondColumn = new String[rowCount];
        ProtocolClient.thirdColumn = new String[rowCount];
        ProtocolClient.names = new String[rowCount];
        ProtocolClient.clearColumns();
    }

    public static final void sendLogin(String userName, String password) {
        ProtocolBase.beginRequest(0);
        ProtocolBase.putParam(56, userName);
        ProtocolBase.putParam(57, password);
        ProtocolBase.putParam(70, "YOUR_GAME_ID");
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendRegister(String userName, String password, String email) {
        ProtocolBase.beginRequest(3);
        ProtocolBase.putParam(56, userName);
        ProtocolBase.putParam(57, password);
        ProtocolBase.putParam(58, email);
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendLocation(int firstValue, int secondValue, int extraValue, String firstText, String secondText) {
        ProtocolBase.beginRequest(4);
        ProtocolBase.putParam(53, 900);
        ProtocolBase.putParam(51, firstValue);
        ProtocolBase.putParam(52, secondValue);
        ProtocolBase.putParam(55, secondText);
        ProtocolBase.putParam(54, firstText);
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendRange(int start, int count) {
        ProtocolBase.beginRequest(1);
        ProtocolBase.putParam(71, start - 1);
        ProtocolBase.putParam(72, count);
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendQuit() {
        ProtocolBase.beginRequest(5);
    }

    public static final void sendMessage(String message) {
        ProtocolBase.beginRequest(6);
        ProtocolBase.putParam(75, message);
    }

    public static final void connectToServer() {
        ProtocolBase.setServerUrl("http://server.example");
        ProtocolBase.protocolVersion = "9";
        ProtocolBase.connect();
    }

    public static final void sendUserName(String userName) {
        ProtocolBase.beginRequest(7);
        ProtocolBase.putParam(56, userName);
    }

    public static final void sendTarget(int start, int count) {
        ProtocolBase.beginRequest(2);
        ProtocolBase.putParam(71, start);
        ProtocolBase.putParam(72, count);
        ProtocolBase.putParam(3, ProtocolClient.userId);
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendFlush() {
        ProtocolBase.beginRequest(2);
        ProtocolBase.putParam(8, appVersion);
    }

    public static final void sendReset() {
        ProtocolBase.beginRequest(8);
        ProtocolBase.putParam(4, 0);
    }

    public static final void updateDatabase() {
        int index = 0;
        ProtocolClient.clearColumns();
        String response = ProtocolBase.getParam(69);
        if (response != null) {
            Game.totalRanks = Integer.parseInt(response);
        }
        response = ProtocolBase.getParam(73);
        if (response != null) {
            Game.firstRank = Integer.parseInt(ProtocolBase.getParam(71)) + 1;
            int row = Integer.parseInt(response) - Game.firstRank;
            // highlight the player's own row when it is on the received page
            if (row >= 0 && row <= 19) {
                Game.rankingMode = 2;
                Game.rankingList.selectedIndex = row;
                Game.rankingList.selectionVisible = true;
            }
            Game.playerRank = Integer.parseInt(response);
        }
        String[] rankLabels = new String[rowCount];
        for (int i = 1; i <= rowCount; i++) {
            rankLabels[i - 1] = "" + (Game.firstRank - 1 + i);
        }
        for (int i = 0; i < rowCount && index < stringParamCount && stringParamKeys[index] == 56; ++i, ++index) {
            ProtocolClient.names[i] = stringParamValues[index];
        }
        int row = 0;
        int paramIndex = 1;
        while (row < rowCount && paramIndex < intParamCount && intParamKeys[paramIndex] == 51) {
            ProtocolClient.firstColumn[row] = "" + intParamValues[paramIndex];
            ++row;
            ++paramIndex;
        }
        row = 0;
        while (row < rowCount && paramIndex < intParamCount && intParamKeys[paramIndex] == 52) {
            ProtocolClient.secondColumn[row] = "" + intParamValues[paramIndex];
            ++row;
            ++paramIndex;
        }
        row = 0;
        while (row < rowCount && paramIndex < intParamCount && intParamKeys[paramIndex] == 53) {
            ProtocolClient.thirdColumn[row] = "" + intParamValues[paramIndex];
            ++row;
            ++paramIndex;
        }
        Game.rankingList.setItems(rankLabels, ProtocolClient.names, ProtocolClient.firstColumn, new int[]{10, 160, 60}, Game.font.getLineHeight() + 4);
    }

    private static final void clearColumns() {
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.names[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.thirdColumn[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.firstColumn[i] = "-";
        }
        for (int i = 0; i < rowCount; ++i) {
            ProtocolClient.secondColumn[i] = "-";
        }
    }
}
