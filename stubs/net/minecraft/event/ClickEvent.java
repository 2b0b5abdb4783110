// Stand-in for the host game's ClickEvent (not the real game): only the members this project calls, written from its callers.
package net.minecraft.event;

public class ClickEvent
{
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value)
    {
        this.action = action;
        this.value = value;
    }

    public Action getAction()
    {
        return this.action;
    }

    public String getValue()
    {
        return this.value;
    }

    public static enum Action
    {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND;
    }
}
