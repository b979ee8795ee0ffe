package gov.rallaren.dsd.sea;

/**
 * Handles the events of the one stage it is bound to; StageManager.createStage binds the two.
 */
public abstract class EventHandler {
    private Stage stage;

    /**
     * Called for each event of the stage, one at a time, in the order they were enqueued.
     */
    public abstract void handle(Object event);

    /**
     * Null until a StageManager has created a stage for this handler.
     */
    public Stage getStage() {
        return stage;
    }

    /**
     * Package-private so that only StageManager binds; binding the same handler again moves it to
     * the new stage.
     */
    void setStage(Stage stage) {
        this.stage = stage;
    }
}
