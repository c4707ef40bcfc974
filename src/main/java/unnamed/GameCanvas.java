/*
 * Drives a full-screen MIDP game. run() loops while LQMIDlet.IS_START holds and asks for a repaint
 * about every 90 ms. Each paint() polls Input, runs gameCore.update() and then gameCore.render(),
 * and can draw a debug overlay showing frame timing and media player state. Key events and touches
 * on the strip below y 416 go into Input and are passed on to gameCore. canPaint is cleared while
 * paint runs and hidden is set between hideNotify and showNotify; run() queues a repaint only when
 * neither blocks it. As the media listener, the canvas restarts the controller's current track
 * when playback ends or fails while the controller is enabled.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import util.LQMIDlet;

public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable, PlayerListener {
    /**
     * When set, paint() draws the DebugUtil info panel if debugVisible is on, and a press reported
     * by Input.isKeyPressed(8192) flips debugVisible.
     */
    public static boolean debugMode = false;
    private static boolean debugVisible = false;  // 调试文本显示
    public static boolean debugOption = false;
    public static final int[] keyMasks = new int[]{32, 128, 2048, 8192};

    public static final int[] keyMasksAlt = new int[]{32, 128, 32, 128};

    private StringBuffer debugText = new StringBuffer();
    /**
     * Counts the first paints. Until it reaches 3, each paint clears Input right after polling it,
     * so keys still held before the canvas appeared are dropped.
     */
    public byte initStep;
    private boolean painted;  // 标记 Canvas.paint 是否被调用过
    // {{ fields for runtime state
    public boolean hidden = false;  // 界面是否离开显示
    /**
     * Cleared while paint() runs and restored in its finally block, so run() never queues a
     * repaint for a frame that is still being drawn.
     */
    private boolean canPaint = true;
    private EventHandler stateManager;
    protected GameState gameState;
    public SoundPlayer player = null;
    protected GameController gameCore;
    public FpsCounter frameTimer = new FpsCounter();
    // }}

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private TextRenderer debugFont = new TextRenderer(font, new int[]{0xFFFFFF, 0x000000});

    public GameCanvas() {
        super(false);
        setFullScreenMode(true);

        this.stateManager = new DefaultEventHandler();
    }

    public final EventHandler getStateManager() {
        return this.stateManager;
    }

    public final SoundPlayer getPlayer() {
        return player;
    }

    public final GameState getGameState() {
        return gameState;
    }

    public final GameController getGameController() {
        return gameCore;
    }
    private boolean rendered = false;

    public void paint(Graphics graphics) {
        graphics.setFont(this.font);
        frameTimer.tick();
        canPaint = false;

        try{
            Input.update();

            if (initStep < 3) {
                Input.reset();
                initStep++;
            }
            painted = true;
            // Update and render are timed separately, and the overlay prints them as
            // t:update,render in milliseconds.
            long startTime = System.currentTimeMillis();
            gameCore.update();  // game logic
            long afterUpdate = System.currentTimeMillis();
            // When the MIDlet is stopping, the logic still runs for this frame but nothing is
            // drawn. The finally block still restores canPaint.
            if (!LQMIDlet.IS_START) {
                return;
            }
            // 画游戏内容
            gameCore.render(graphics);

            long afterRender = System.currentTimeMillis();

            // 调试状态
            if (debugMode) {
                // The info panel is drawn before the toggle is read, so a toggle reaches the panel
                // on the next frame, while the timing block below follows it in this same frame.
                if (debugVisible) {
                    DebugUtil.drawInfo(graphics, debugFont);
                }

                if (Input.isKeyPressed(8192)) {
                    debugVisible = !debugVisible;
                }
            }

            // 帧率和其它信息
            if (debugVisible) {
                frameTimer.drawStats(graphics);

                // Sets a fixed clip and draws a black 100x30 box behind two red text lines at y 0
                // and y 20. The first line shows the last listener event, plus the live Player
                // state when a Player exists.
                graphics.setClip(0, 0, 1000, 300);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 100, 30);
                graphics.setColor(0xff0000);
                Player player;
                if (this.player != null && (player = this.player.getCurrentPlayer()) != null) {
                    graphics.drawString(playerState + "->" + player.getState(), 0, 0, 0);
                } else {
                    graphics.drawString(playerState, 0, 0, 0);
                }

                // The buffer is emptied and reused each frame instead of allocating a new one.
                debugText.setLength(0);

                long renderTime = afterRender - afterUpdate;
                long updateTime = afterUpdate - startTime;
                debugText.append("t:").append(updateTime).append(',').append(renderTime);
                graphics.drawString( debugText.toString(), 0, 20, 0);
            }
        }catch(Exception e){
            DebugUtil.logError(e, "canvas paint");
        }finally{
            canPaint = true;
        }
    }


    // 只渲染一次，预加载当前状态里的资源
    public final void renderState(Graphics graphics) {
        if (!rendered && gameState != null) {
            EventHandler stateManager = this.stateManager;
            try{
                stateManager.handle(gameState.getContent());
                stateManager.handle(graphics);
            }catch(Exception e){
                System.err.println("may be need hi phone");
            }finally{
                stateManager.onStart();
            }
            rendered = true;
        }
    }





    /**
     * The sleep time is 90 minus frameTimer.frameDelta, kept within 10..1000 ms. For example, a
     * delta of 30 sleeps 60 ms, and a delta of 85 gives 5, which is raised to 10. When IS_START
     * turns false the loop ends and the MIDlet exits.
     */
    public void run() {
        try{
            while (LQMIDlet.IS_START) {
                if (!hidden && canPaint) {
                    repaint();
                }
                long wait;
                if ((wait = (90 - this.frameTimer.frameDelta)) < 10) {
                    wait = 10;
                } else if (wait > 1000) {
                    wait = 1000;
                }

                Thread.sleep(wait);
            }
            System.gc();
            LQMIDlet.exit();
        }catch(Exception e){
            DebugUtil.logError(e, "Canvas run");
        }
    }

    /**
     * Position of the last press, kept so that a release is matched to the same button as its
     * press.
     */
    private static int pointerX;
    private static int pointerY;

    /**
     * Picks the key from the stored press position, not from x and y. Releases whose press was at
     * or above y 416 are ignored. Below that line, 24-pixel columns from x 1 to 240 map to codes
     * starting at 48; for example x 30 gives 49.
     */
    protected final void pointerReleased(int x, int y) {

       if(pointerY <= 416){
            return;
       }

        if(pointerY > 416){
            if(pointerX > 0 && pointerX <= 24 ){
                Input.keyReleased(48);
                return;
            }else if(pointerX > 24 && pointerX <= 48 ){
                Input.keyReleased(49);
                return;
            }else if(pointerX > 48 && pointerX <= 72 ){
                Input.keyReleased(50);
                return;
            }else if(pointerX > 72 && pointerX <= 96){
                Input.keyReleased(51);
                return;
            }else if(pointerX > 96 && pointerX <= 120 ){
                Input.keyReleased(52);
                return;
            }else if(pointerX > 120 && pointerX <= 144 ){
                Input.keyReleased(53);
                return;
            }else if(pointerX > 144 && pointerX <= 168 ){
                Input.keyReleased(54);
                return;
            }else if(pointerX > 168 && pointerX <= 192 ){
                Input.keyReleased(55);
                return;
            }else if(pointerX > 192 && pointerX <= 216 ){
                Input.keyReleased(56);
                return;
            }else if(pointerX > 216 && pointerX <= 240 ){
                Input.keyReleased(57);
                return;
            }
        }
    }

    /**
     * Uses the same column layout as pointerReleased. A press below y 416 becomes a key code in
     * Input, and gameCore.onKeyPressed then gets Input.pressedKey when it is non-zero.
     */
    protected final void pointerPressed(int x, int y) {

        pointerX = x;
        pointerY = y;

        if(y <= 416){
            return;
        }

            if(pointerY > 416){
                    if(pointerX > 0 && pointerX <= 24 ){
                       Input.keyPressed(48);
                    }else if(pointerX > 24 && pointerX <= 48 ){
                       Input.keyPressed(49);
                    }else if(pointerX > 48 && pointerX <= 72 ){
                       Input.keyPressed(50);
                    }else if(pointerX > 72 && pointerX <= 96){
                       Input.keyPressed(51);
                    }else if(pointerX > 96 && pointerX <= 120 ){
                       Input.keyPressed(52);
                    }else if(pointerX > 120 && pointerX <= 144 ){
                       Input.keyPressed(53);
                    }else if(pointerX > 144 && pointerX <= 168 ){
                       Input.keyPressed(54);
                    }else if(pointerX > 168 && pointerX <= 192 ){
                       Input.keyPressed(55);
                    }else if(pointerX > 192 && pointerX <= 216 ){
                       Input.keyPressed(56);
                    }else if(pointerX > 216 && pointerX <= 240 ){
                       Input.keyPressed(57);
                    }
            }

        if(Input.pressedKey != 0){
            this.gameCore.onKeyPressed(Input.pressedKey);
        }
    }

    /**
     * Input is updated before gameCore.onKeyPressed runs. Releases reach only Input.
     */
    public void keyPressed(int keyCode) {
        Input.keyPressed(keyCode);
        this.gameCore.onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        Input.keyReleased(keyCode);
    }

    /**
     * On leaving the screen, hidden stops run() from repainting, Input is cleared so no key stays
     * down, playback pauses and gameCore is told.
     */
    public void hideNotify() {
        this.frameTimer.pause();
        Input.reset();
        this.hidden = true;
        if (this.player != null) {
            this.player.stopCurrent();
        }
        this.gameCore.onHide();
    }

    /**
     * Back on screen, repaints resume on the next loop pass, playback resumes and Input is cleared
     * again.
     */
    public void showNotify() {
        this.frameTimer.resume();
        this.hidden = false;
        if (this.player != null) {
            this.player.replayCurrent();
        }
        Input.reset();
    }

    /**
     * Name of the last player event, extended with state details after failure events. Only the
     * debug overlay shows it.
     */
    private String playerState = "closed";
    public void playerUpdate(Player player, String event, Object o) {
        if (player == null) {
            return;
        }
        playerState = event;
        if (event == PlayerListener.DEVICE_UNAVAILABLE
                || event == PlayerListener.END_OF_MEDIA
                || event == PlayerListener.ERROR) {

            playerState += "," + player.getState() + "," + this.player.isEnabled();

            // The index is read before releaseAll() so that the same track is requested again. A Player
            // already in STARTED state is left alone.
            if (this.player.isEnabled() && player.getState() != Player.STARTED) {
                int index = this.player.currentIndex;
                this.player.releaseAll();
                this.player.play(index, 1);
            }
        }
    }

    public final boolean isPainted() {
        return painted;
    }
}
