/*
 * Stand-in for the instrumentation of the native profiling agent (see Agent): a class file
 * transformer that puts calls of Probes into the methods the collect filters select. Coverage
 * gets a probe at the method entry, at each line and, at condition granularity, before each
 * conditional jump and switch; performance gets enter/exit calls, a handler that ends the call
 * when an exception leaves the method, and a call at the start of each catch block. Trigger
 * methods get a call at their entry or before their returns. In a memory analysis, the
 * constructors of the selected classes call Allocations after their superclass's constructor.
 * The added code leaves the stack and the local variables as they were between instructions, so
 * the class's stack map frames stay valid; only the rethrowing handler gets a frame of its own.
 * Classes of the boot and platform loaders, and those the agent's jar holds (its own and those it
 * uses), are left as they are, also when the class path has copies of them.
 */
package com.klg.dratafen.standin.agent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class Instrumenter implements ClassFileTransformer {

    private static final String AGENT = "com/klg/dratafen/standin/agent/";
    private static final String PROBES = AGENT + "Probes";

    private final Agent agent;
    /** The agent's jar, which also holds the classes the agent uses. */
    private final JarFile jar;
    private long classCount;

    Instrumenter(Agent agent) throws IOException {
        this.agent = agent;
        JarFile found = null;
        Enumeration<URL> copies = ClassLoader.getSystemResources(AGENT + "Agent.class");
        while (found == null && copies.hasMoreElements()) {
            URLConnection c = copies.nextElement().openConnection();
            if (c instanceof JarURLConnection) {
                found = ((JarURLConnection) c).getJarFile();
            }
        }
        jar = found;
    }

    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                            byte[] bytes) {
        if (loader == null || loader == ClassLoader.getPlatformClassLoader() || name == null
            || jar != null && jar.getEntry(name + ".class") != null
            || !agent.wantsClass(name.replace('/', '.'))) {
            return null;
        }
        try {
            Probes.ClassEntry entry;
            synchronized (this) {
                entry = new Probes.ClassEntry((2L << 32) + ++classCount, name.replace('/', '.'));
            }
            Map<String, com.klg.dratafen.ClassReader.MethodInfo> infos =
                new HashMap<String, com.klg.dratafen.ClassReader.MethodInfo>();
            com.klg.dratafen.ClassReader.MethodInfo[] methods =
                new com.klg.dratafen.ClassReader(new ByteArrayInputStream(bytes)).getMethods();
            for (int i = 0; i < methods.length; i++) {
                infos.put(methods[i].getName() + methods[i].getSignature(), methods[i]);
            }
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            ClassAdapter adapter = new ClassAdapter(writer, entry, infos);
            reader.accept(adapter, 0);
            byte[] result = writer.toByteArray();
            if (!entry.methods.isEmpty()) {
                Probes.register(entry);
            }
            return adapter.changed ? result : null;
        }
        catch (Throwable t) {
            agent.warn("jpagentClassNotInstrumented", name + " is not instrumented: " + t, name.replace('/', '.'), t.toString());
            return null;
        }
    }

    private final class ClassAdapter extends ClassVisitor {
        private final Probes.ClassEntry entry;
        private final Map<String, com.klg.dratafen.ClassReader.MethodInfo> infos;
        private String internalName;
        private int version;
        boolean changed;

        ClassAdapter(ClassVisitor next, Probes.ClassEntry entry,
                     Map<String, com.klg.dratafen.ClassReader.MethodInfo> infos) {
            super(Opcodes.ASM9, next);
            this.entry = entry;
            this.infos = infos;
        }

        public void visit(int version, int access, String name, String signature, String superName,
                          String[] interfaces) {
            this.version = version;
            internalName = name;
            super.visit(version, access, name, signature, superName, interfaces);
        }

        public void visitSource(String source, String debug) {
            entry.source = source;
            super.visitSource(source, debug);
        }

        public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
            MethodVisitor next = super.visitMethod(access, name, desc, signature, exceptions);
            if ((access & (Opcodes.ACC_BRIDGE | Opcodes.ACC_NATIVE)) != 0) {
                return next;
            }
            int coverage = agent.covers(entry.name, name);
            boolean profiled = agent.profiles(entry.name, name);
            int[] onEntry = agent.triggers(entry.name, name, 0);
            int[] onExit = agent.triggers(entry.name, name, 1);
            boolean tracked = name.equals("<init>") && agent.tracks(entry.name);
            if ((access & Opcodes.ACC_ABSTRACT) != 0) {
                if (coverage != 0 && agent.keepsAbstractMethods()) {
                    entry.methods.add(Probes.newMethod(entry, name, desc));
                }
                return next;
            }
            if (coverage == 0 && !profiled && onEntry.length == 0 && onExit.length == 0 && !tracked) {
                return next;
            }
            changed = true;
            Probes.MethodEntry m = Probes.newMethod(entry, name, desc);
            m.coverage = coverage;
            m.profiled = profiled;
            com.klg.dratafen.ClassReader.MethodInfo info = infos.get(name + desc);
            if (info != null) {
                m.startLine = info.getStartingLine();
                m.numLines = info.getNumLine();
                m.methodChecksum = info.getMethodChecksum();
                m.lineChecksum = info.getLineChecksum();
            }
            if (coverage != 0 || profiled) {
                entry.methods.add(m);
            }
            return new MethodAdapter(next, m, access, desc, onEntry, onExit, tracked);
        }

        private final class MethodAdapter extends MethodVisitor {
            private final Probes.MethodEntry m;
            private final int access;
            private final String desc;
            private final int[] onEntry;
            private final int[] onExit;
            private final boolean rethrows;
            /** A constructor that records its instance. */
            private final boolean tracked;
            /** The NEWs whose constructor is not called yet. */
            private int news;
            private final Label start = new Label();
            private final Label end = new Label();
            private final Label handler = new Label();
            private boolean handlerAdded;
            private final Set<Label> catches = new HashSet<Label>();
            private final Set<Label> jumpTargets = new HashSet<Label>();
            private Set<Label> catchEnds;
            private boolean pendingCatch;
            private boolean pendingLine;
            private int line;
            /** The labels since the last instruction, and those a probe put before a NEW. */
            private final List<Label> recent = new ArrayList<Label>();
            private List<Label> beforeProbes;
            /** Labels of NEW instructions moved behind probes, for the frames' uninitialized types. */
            private final Map<Label, Label> moved = new HashMap<Label, Label>();

            MethodAdapter(MethodVisitor next, Probes.MethodEntry m, int access, String desc, int[] onEntry,
                          int[] onExit, boolean tracked) {
                super(Opcodes.ASM9, next);
                this.m = m;
                this.access = access;
                this.desc = desc;
                this.onEntry = onEntry;
                this.onExit = onExit;
                this.tracked = tracked;
                rethrows = m.profiled && !m.name.equals("<init>");
            }

            private void push(int value) {
                if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
                    super.visitIntInsn(Opcodes.SIPUSH, value);
                }
                else {
                    super.visitLdcInsn(Integer.valueOf(value));
                }
            }

            private void call(String method, String desc) {
                super.visitMethodInsn(Opcodes.INVOKESTATIC, PROBES, method, desc, false);
            }

            private void callEach(int[] triggers) {
                for (int i = 0; i < triggers.length; i++) {
                    push(triggers[i]);
                    call("trigger", "(I)V");
                }
            }

            public void visitCode() {
                super.visitCode();
                if (m.coverage != 0) {
                    m.entryProbe = Probes.newProbes(1);
                    push(m.entryProbe);
                    call("hit", "(I)V");
                }
                if (m.profiled) {
                    push(m.id);
                    call("enter", "(I)V");
                }
                callEach(onEntry);
                if (rethrows) {
                    super.visitLabel(start);
                }
            }

            public void visitTryCatchBlock(Label from, Label to, Label target, String type) {
                super.visitTryCatchBlock(from, to, target, type);
                if (type != null) {
                    catches.add(target);
                }
            }

            /** The method's own handlers come first, so the rethrowing one is added after them. */
            private void addHandler() {
                if (rethrows && !handlerAdded) {
                    handlerAdded = true;
                    super.visitTryCatchBlock(start, end, handler, "java/lang/Throwable");
                }
            }

            public void visitLabel(Label label) {
                addHandler();
                super.visitLabel(label);
                recent.add(label);
                if (catches.contains(label)) {
                    pendingCatch = m.profiled;
                    catchEnds = new HashSet<Label>(jumpTargets);
                }
                else if (catchEnds != null && catchEnds.contains(label)) {
                    catchEnds = null;
                }
            }

            public void visitLineNumber(int line, Label start) {
                super.visitLineNumber(line, start);
                this.line = line;
                if (catchEnds != null && m.startLine > 0) {
                    m.catchLines.set(line - m.startLine);
                }
                pendingLine = m.coverage == 1 || m.coverage == 3;
            }

            /** Probes go after the label and frame of an instruction, just before it. */
            private void before() {
                addHandler();
                beforeProbes = pendingCatch || pendingLine ? new ArrayList<Label>(recent) : null;
                recent.clear();
                if (pendingCatch) {
                    pendingCatch = false;
                    push(m.id);
                    call("caught", "(I)V");
                }
                if (pendingLine) {
                    pendingLine = false;
                    int probe = Probes.newProbes(1);
                    m.lines.add(new int[] {line, probe});
                    push(probe);
                    call("hit", "(I)V");
                }
            }

            public void visitInsn(int opcode) {
                before();
                if (opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) {
                    callEach(onExit);
                    if (m.profiled) {
                        push(m.id);
                        call("exit", "(I)V");
                    }
                }
                super.visitInsn(opcode);
            }

            public void visitJumpInsn(int opcode, Label label) {
                before();
                if (m.coverage == 3 && opcode != Opcodes.GOTO && opcode != Opcodes.JSR) {
                    int probe = Probes.newProbes(2);
                    m.conditions.add(new int[] {line, opcode, probe});
                    if (opcode <= Opcodes.IFLE) {
                        super.visitInsn(Opcodes.DUP);
                        super.visitInsn(Opcodes.ICONST_0);
                    }
                    else if (opcode >= Opcodes.IFNULL) {
                        super.visitInsn(Opcodes.DUP);
                        super.visitInsn(Opcodes.ACONST_NULL);
                    }
                    else {
                        super.visitInsn(Opcodes.DUP2);
                    }
                    push(probe);
                    push(opcode);
                    boolean ints = opcode <= Opcodes.IF_ICMPLE;
                    call(ints ? "ifInt" : "ifRef", ints ? "(IIII)V" : "(Ljava/lang/Object;Ljava/lang/Object;II)V");
                }
                jumpTargets.add(label);
                super.visitJumpInsn(opcode, label);
            }

            public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
                before();
                if (m.coverage == 3) {
                    int probe = Probes.newProbes(labels.length + 1);
                    int[] values = new int[labels.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = min + i;
                    }
                    m.switchLines.add(new int[] {line, probe});
                    m.switchValues.add(values);
                    super.visitInsn(Opcodes.DUP);
                    push(probe);
                    push(min);
                    push(labels.length);
                    call("tableSwitch", "(IIII)V");
                }
                jumpTargets.add(dflt);
                jumpTargets.addAll(java.util.Arrays.asList(labels));
                super.visitTableSwitchInsn(min, max, dflt, labels);
            }

            public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
                before();
                if (m.coverage == 3) {
                    int probe = Probes.newProbes(keys.length + 1);
                    Probes.setLookupKeys(probe, keys.clone());
                    m.switchLines.add(new int[] {line, probe});
                    m.switchValues.add(keys.clone());
                    super.visitInsn(Opcodes.DUP);
                    push(probe);
                    call("lookupSwitch", "(II)V");
                }
                jumpTargets.add(dflt);
                jumpTargets.addAll(java.util.Arrays.asList(labels));
                super.visitLookupSwitchInsn(dflt, keys, labels);
            }

            public void visitIntInsn(int opcode, int operand) {
                before();
                super.visitIntInsn(opcode, operand);
            }

            public void visitVarInsn(int opcode, int var) {
                before();
                super.visitVarInsn(opcode, var);
            }

            /**
             * A frame names an uninitialized object by the label of its NEW; when probes were put
             * between such a label and the NEW, the frames get a label just before the NEW.
             */
            public void visitTypeInsn(int opcode, String type) {
                before();
                if (opcode == Opcodes.NEW && beforeProbes != null && !beforeProbes.isEmpty()) {
                    Label at = new Label();
                    super.visitLabel(at);
                    for (Label l : beforeProbes) {
                        moved.put(l, at);
                    }
                }
                if (opcode == Opcodes.NEW) {
                    news++;
                }
                super.visitTypeInsn(opcode, type);
            }

            public void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
                super.visitFrame(type, numLocal, remap(local, numLocal), numStack, remap(stack, numStack));
            }

            private Object[] remap(Object[] types, int n) {
                if (types == null || moved.isEmpty()) {
                    return types;
                }
                Object[] result = types.clone();
                for (int i = 0; i < n; i++) {
                    if (moved.containsKey(result[i])) {
                        result[i] = moved.get(result[i]);
                    }
                }
                return result;
            }

            public void visitFieldInsn(int opcode, String owner, String name, String desc) {
                before();
                super.visitFieldInsn(opcode, owner, name, desc);
            }

            /**
             * A constructor call with no NEW left to initialize is the super or this call; after
             * the superclass's, the instance is recorded.
             */
            public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
                before();
                super.visitMethodInsn(opcode, owner, name, desc, itf);
                if (tracked && opcode == Opcodes.INVOKESPECIAL && name.equals("<init>")) {
                    if (news > 0) {
                        news--;
                    }
                    else if (!owner.equals(internalName)) {
                        super.visitVarInsn(Opcodes.ALOAD, 0);
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, AGENT + "Allocations", "allocated",
                                              "(Ljava/lang/Object;)V", false);
                    }
                }
            }

            public void visitInvokeDynamicInsn(String name, String desc, org.objectweb.asm.Handle bsm, Object... args) {
                before();
                super.visitInvokeDynamicInsn(name, desc, bsm, args);
            }

            public void visitLdcInsn(Object value) {
                before();
                super.visitLdcInsn(value);
            }

            public void visitIincInsn(int var, int increment) {
                before();
                super.visitIincInsn(var, increment);
            }

            public void visitMultiANewArrayInsn(String desc, int dims) {
                before();
                super.visitMultiANewArrayInsn(desc, dims);
            }

            /** The rethrowing handler: ends the call as an exception exit and throws on. */
            public void visitMaxs(int maxStack, int maxLocals) {
                if (rethrows) {
                    addHandler();
                    super.visitLabel(end);
                    super.visitLabel(handler);
                    if (version >= Opcodes.V1_6) {
                        List<Object> locals = new ArrayList<Object>();
                        if ((access & Opcodes.ACC_STATIC) == 0) {
                            locals.add(internalName);
                        }
                        Type[] args = Type.getArgumentTypes(desc);
                        for (int i = 0; i < args.length; i++) {
                            locals.add(frameType(args[i]));
                        }
                        super.visitFrame(Opcodes.F_FULL, locals.size(), locals.toArray(), 1,
                                         new Object[] {"java/lang/Throwable"});
                    }
                    push(m.id);
                    call("exitThrow", "(I)V");
                    super.visitInsn(Opcodes.ATHROW);
                }
                super.visitMaxs(maxStack, maxLocals);
            }
        }
    }

    private static Object frameType(Type t) {
        switch (t.getSort()) {
        case Type.BOOLEAN: case Type.BYTE: case Type.CHAR: case Type.SHORT: case Type.INT:
            return Opcodes.INTEGER;
        case Type.LONG:
            return Opcodes.LONG;
        case Type.FLOAT:
            return Opcodes.FLOAT;
        case Type.DOUBLE:
            return Opcodes.DOUBLE;
        default:
            return t.getInternalName();
        }
    }
}
