package com.klg.dratafen.wizard;

/**
 * Standard interface for triggers.
 */
public interface TriggerIF extends CodeIF {
    /**
     * Returns the TriggerAction (what to do when triggered).
     *
     * @return the TriggerAction
     */
    TriggerAction getAction();

    /**
     * Returns the TriggerEvent (when to trigger).
     *
     * @return the TriggerEvent
     */
    TriggerEvent getEvent();

    /**
     * Returns any parameter associated with the action.
     *
     * @return trigger parameter
     */
    String getParameter();

    /**
     * Sets the parameter associated with the action.
     *
     * @param parameter parameter to save
     */
    void setParameter(String parameter);


    /**
     * Returns the current state of this trigger.
     *
     * @return true if should continue to run
     */
    boolean isEnabled();


    /**
     * Sets the state of this trigger.
     *
     * @param isEnabledState true to enable trigger
     */
    void setEnabled(boolean isEnabledState);

    /**
     * Sets the first time this trigger should fire.
     *
     * @param firstFire First invocation to fire this trigger on.
     */
    void setFirstFire(Integer firstFire);

    /**
     * Gets the first time (by number of invocations)
     * that this trigger should fire.
     *
     * @return Integer Invocation time number for when in sequence
     * of invocations this trigger should first fire.
     */
    Integer getFirstFire();

    /**
     * Sets the frequency at which this trigger
     * should be fired.
     *
     * @param fireFrequency The desired firing frequency.
     */
    void setFireFrequency(Integer fireFrequency);

    /**
     * Gets the frequency at which this trigger
     * should be fired.
     *
     * @return Integer The firing frequency for
     * this trigger.
     */
    Integer getFireFrequency();

    /**
     * Sets the total number of times this trigger
     * should be fired.
     *
     * @param fireNum Total number of times
     * this trigger should be fired.
     */
    void setFireNum(Integer fireNum);

    /**
     * Gets the total number of times this trigger
     * should be fired.
     *
     * @return Integer The total number of times
     * this trigger should be executed.
     */
    Integer getFireNum();

    /**
     * Sets the type of trigger.
     *
     * @param triggerType Type of trigger
     */
    void setTriggerType(Integer triggerType);

    /**
     * Gets the type of trigger.
     *
     * @return Integer Trigger type.
     */
    Integer getTriggerType();
}
