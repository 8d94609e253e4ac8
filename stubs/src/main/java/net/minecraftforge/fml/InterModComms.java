// Stand-in for net.minecraftforge.fml.InterModComms (Forge 1.20.1): plain working replacement.
// Messages queue per receiving mod; getMessages drains the matching ones in send order.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
    }

    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        return sendTo(ModLoadingContext.get().getActiveNamespace(), modId, method, thing);
    }

    public static boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        synchronized (QUEUE) {
            QUEUE.add(new IMCMessage(senderModId, modId, method, thing));
        }
        return true;
    }

    public static Stream<IMCMessage> getMessages(String modId) {
        return getMessages(modId, m -> true);
    }

    /**
     * Every match is removed at the call, even if the stream is never read; Forge's stream takes
     * messages off the queue only as it is consumed.
     */
    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        List<IMCMessage> out = new ArrayList<>();
        synchronized (QUEUE) {
            for (Iterator<IMCMessage> it = QUEUE.iterator(); it.hasNext(); ) {
                IMCMessage m = it.next();
                if (m.modId().equals(modId) && methodMatcher.test(m.method())) {
                    out.add(m);
                    it.remove();
                }
            }
        }
        return out.stream();
    }
}
