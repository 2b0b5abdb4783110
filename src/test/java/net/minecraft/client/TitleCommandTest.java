package net.minecraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The cookie MilltinaNet replays after a 403: name=value parts only, the later of one name wins. */
class TitleCommandTest {
    @Test
    void setCookieHeadersBecomeOneCookieValue() {
        assertEquals("a=3; b=2", TitleCommand.cookies(Arrays.asList("a=1; Path=/; HttpOnly", "b=2", "a=3")));
        assertNull(TitleCommand.cookies(Arrays.asList("=x", "; Path=/")));
        assertNull(TitleCommand.cookies(null));
    }
}
