/*
 * Tests the game's event plumbing in two parts. First, EventQueue hands each queued actor's
 * context to whatever EventHandler it is given. A DefaultEventHandler raises the static
 * EventHandler.faceCount only while started, and release returns the queue to idle. Second,
 * GameCanvas.renderState hands the current game state's content and the graphics to the canvas's
 * state manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventQueueTest {
    @Test
    public void queuedActorsAreDispatchedToTheHandlerAndReleased() {
        EventQueue queue = new EventQueue();
        DefaultEventHandler handler = new DefaultEventHandler();
        Trigger trigger = new Trigger();
        Actor first = new Actor(trigger);
        Actor second = new Actor(trigger);
        Context firstContext = new Context();
        Context secondContext = new Context();
        queue.enqueue(3, first, trigger, firstContext);
        // enqueueExisting takes a caller-made QueuedEvent in place of one the queue creates, and
        // both actors end up queued.
        queue.enqueueExisting(8, new QueuedEvent(), second, trigger, secondContext);
        assertTrue(first.queued && second.queued && !queue.idle);
        List<Context> handed = new ArrayList<>();
        queue.dispatchTo(new EventHandler() {
            public void onStop() {}
            public void onStart() {}
            // ArrayList.add always answers true, so each context is recorded in the order it is
            // handed over.
            public boolean process(Actor a, Trigger t, Context context) { return handed.add(context); }
            public void handle(Object data) {}
        });
        // Both contexts arrive once each, in the order they were enqueued.
        assertEquals(List.of(firstContext, secondContext), handed);

        // A stopped handler lets nothing through, so faceCount stays 0; after onStart, the same
        // two queued actors raise it to 2.
        handler.onStop();
        // faceCount is static and shared across tests, so it is zeroed before counting.
        EventHandler.faceCount = 0;
        queue.dispatchTo(handler);
        assertEquals(0, EventHandler.faceCount);
        handler.onStart();
        queue.dispatchTo(handler);
        assertEquals(2, EventHandler.faceCount);
        assertTrue(handler.dispatch(first, null));

        // release empties the queue, sets idle and clears the queued flag of each actor it held.
        queue.release();
        assertTrue(queue.idle && !first.queued && !second.queued);
        queue.dispatchTo(handler);
        assertEquals(3, EventHandler.faceCount);
    }

    @Test
    public void renderStateHandsTheStatesContentAndGraphicsOverOnce() throws Exception {
        Phone.start();
        GameCanvas canvas = new GameScreen();
        DefaultEventHandler manager = (DefaultEventHandler) canvas.getStateManager();
        // The manager is stopped, yet renderState below still hands it the content, so this path
        // is not gated by onStop.
        manager.onStop();
        Phone.Recorder graphics = new Phone.Recorder();
        // With no game state on the canvas, nothing is handed over and content stays null.
        canvas.renderState(graphics);
        assertEquals(null, manager.content);
        canvas.gameState = new GameState("level 1");
        canvas.renderState(graphics);
        assertEquals("level 1", manager.content);
        assertSame(graphics, manager.graphics);
        assertTrue(EventHandler.initialized);
        // Rendering the same state a second time hands nothing over, so each state's content
        // arrives once, while the state itself stays on the canvas.
        manager.content = null;
        canvas.renderState(graphics);
        assertEquals(null, manager.content);
        assertFalse(canvas.getGameState() == null);
    }
}
