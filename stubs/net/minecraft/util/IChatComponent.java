// Stand-in for the host game's IChatComponent (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

import java.util.List;

public interface IChatComponent extends Iterable<IChatComponent>
{
    IChatComponent setChatStyle(ChatStyle style);

    ChatStyle getChatStyle();

    IChatComponent appendText(String text);

    IChatComponent appendSibling(IChatComponent component);

    /** This component's own text, without its siblings and without style codes. */
    String getUnformattedTextForChat();

    /** The text of this component and all its siblings, without style codes. */
    String getUnformattedText();

    /** The text of this component and all its siblings with §-codes for their styles. */
    String getFormattedText();

    List<IChatComponent> getSiblings();
}
