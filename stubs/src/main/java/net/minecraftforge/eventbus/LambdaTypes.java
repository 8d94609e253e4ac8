// Part of the stand-in for Forge's EventBus (Forge resolves listener types with a type-tools library).
// Finds the event type a Consumer listener accepts:
// - a named class: from its generic Consumer<X> interface;
// - a lambda or method reference (a hidden class whose generic type is erased): from the
//   invokedynamic instruction that created it, which on Java 17 sits directly before the
//   addListener call in the caller's bytecode. The caller's .class file is read from its class
//   loader and the third LambdaMetafactory argument (the instantiated method type, e.g.
//   "(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V") names the parameter type.
// Returns null when neither works.
package net.minecraftforge.eventbus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;
import java.util.function.Consumer;

final class LambdaTypes {
    private LambdaTypes() {
    }

    static Class<?> resolve(Consumer<?> consumer) {
        Class<?> c = consumer.getClass();
        if (!c.isSynthetic() && !c.isHidden()) {
            Class<?> t = fromGenerics(c);
            if (t != null) return t;
        }
        try {
            return fromCallSite();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private static Class<?> fromGenerics(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (arg instanceof Class<?> k) return k;
                    if (arg instanceof ParameterizedType p && p.getRawType() instanceof Class<?> k) return k;
                }
            }
        }
        return null;
    }

    private static Class<?> fromCallSite() throws IOException, ClassNotFoundException {
        Optional<StackWalker.StackFrame> frame = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> {
                    Class<?> d = f.getDeclaringClass();
                    return d != EventBus.class && d != LambdaTypes.class && !d.getName().startsWith("net.minecraftforge.eventbus.api.");
                }).findFirst());
        if (frame.isEmpty()) return null;
        StackWalker.StackFrame f = frame.get();
        Class<?> caller = f.getDeclaringClass();
        String resource = caller.getName().replace('.', '/') + ".class";
        ClassLoader loader = caller.getClassLoader() != null ? caller.getClassLoader() : ClassLoader.getSystemClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return null;
            String desc = instantiatedType(new DataInputStream(new java.io.ByteArrayInputStream(in.readAllBytes())), f.getMethodName(), f.getDescriptor(), f.getByteCodeIndex());
            if (desc == null || !desc.startsWith("(L")) return null;
            int end = desc.indexOf(';');
            if (end < 0 || !desc.substring(end + 1).startsWith(")")) return null;
            return Class.forName(desc.substring(2, end).replace('/', '.'), false, loader);
        }
    }

    /** The instantiated method type of the invokedynamic ending right before {@code bci}, or null. */
    private static String instantiatedType(DataInputStream in, String method, String descriptor, int bci) throws IOException {
        if (in.readInt() != 0xCAFEBABE) return null;
        in.readUnsignedShort();
        in.readUnsignedShort();
        int count = in.readUnsignedShort();
        int[] tag = new int[count];
        int[] a = new int[count];
        int[] b = new int[count];
        String[] utf = new String[count];
        for (int i = 1; i < count; i++) {
            tag[i] = in.readUnsignedByte();
            switch (tag[i]) {
                case 1 -> utf[i] = in.readUTF();
                case 3, 4 -> in.readInt();
                case 5, 6 -> { in.readLong(); i++; }
                case 7, 8, 16, 19, 20 -> a[i] = in.readUnsignedShort();
                case 9, 10, 11, 12, 17, 18 -> { a[i] = in.readUnsignedShort(); b[i] = in.readUnsignedShort(); }
                case 15 -> { a[i] = in.readUnsignedByte(); b[i] = in.readUnsignedShort(); }
                default -> { return null; }
            }
        }
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.skipBytes(2 * in.readUnsignedShort());
        skipMembers(in);
        byte[] code = null;
        int methods = in.readUnsignedShort();
        for (int m = 0; m < methods; m++) {
            in.readUnsignedShort();
            String name = utf[in.readUnsignedShort()];
            String desc = utf[in.readUnsignedShort()];
            int attrs = in.readUnsignedShort();
            for (int k = 0; k < attrs; k++) {
                String attr = utf[in.readUnsignedShort()];
                int len = in.readInt();
                if (code == null && "Code".equals(attr) && name.equals(method) && desc.equals(descriptor)) {
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    code = new byte[in.readInt()];
                    in.readFully(code);
                    in.skipBytes(len - 8 - code.length);
                } else {
                    in.skipBytes(len);
                }
            }
        }
        // Only the instruction right before the call is checked, so a listener built elsewhere and
        // passed in through a variable or field normally yields null here, while Forge's
        // type-tools lookup reads the lambda itself.
        if (code == null || bci < 5 || (code[bci - 5] & 0xFF) != 0xBA || code[bci - 2] != 0 || code[bci - 1] != 0) return null;
        int indy = ((code[bci - 4] & 0xFF) << 8) | (code[bci - 3] & 0xFF);
        if (indy <= 0 || indy >= count || tag[indy] != 18) return null;
        int bsmIndex = a[indy];
        int attrs = in.readUnsignedShort();
        for (int k = 0; k < attrs; k++) {
            String attr = utf[in.readUnsignedShort()];
            int len = in.readInt();
            if (!"BootstrapMethods".equals(attr)) {
                in.skipBytes(len);
                continue;
            }
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                in.readUnsignedShort();
                int argc = in.readUnsignedShort();
                int[] args = new int[argc];
                for (int j = 0; j < argc; j++) args[j] = in.readUnsignedShort();
                if (i == bsmIndex) {
                    return argc >= 3 && tag[args[2]] == 16 ? utf[a[args[2]]] : null;
                }
            }
            return null;
        }
        return null;
    }

    private static void skipMembers(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            in.skipBytes(6);
            int attrs = in.readUnsignedShort();
            for (int k = 0; k < attrs; k++) {
                in.skipBytes(2);
                in.skipBytes(in.readInt());
            }
        }
    }
}
