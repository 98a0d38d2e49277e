package com.klg.dratafen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Reads a compiled class file: the class name, its source file, whether it has a main method,
 * and its methods with their line tables. The parsing is done by ASM.
 *
 * The File and InputStream constructors read at once; the ClassInputStreamIF constructor reads
 * on the first parse(). Anything that is not a class file, or cannot be read, leaves
 * isClassFormatValid() false, getClassName() null and no methods.
 */
public class ClassReader
{
    /** Hands out the stream of one class file; the reader closes it after reading. */
    public interface ClassInputStreamIF
    {
        public InputStream getClassInputStream() throws IOException;
    }

    private ClassInputStreamIF source;
    private InputStream stream;
    private boolean closeStream;
    private boolean parsed = false;

    private boolean valid = false;
    private String className;
    private String classSource;
    private MethodInfo[] methods = new MethodInfo[0];

    public ClassReader(File file)
    {
        try
        {
            stream = new FileInputStream(file);
            closeStream = true;
        }
        catch (IOException e)
        {
            parsed = true; // nothing to read: stays invalid
        }
        parse();
    }

    public ClassReader(InputStream stream)
    {
        this(stream, true);
    }

    /**
     * @param closeStream false leaves the stream open, e.g. for the next entry of a zip stream
     */
    public ClassReader(InputStream stream, boolean closeStream)
    {
        this.stream = stream;
        this.closeStream = closeStream;
        parse();
    }

    public ClassReader(ClassInputStreamIF source)
    {
        this.source = source;
        this.closeStream = true;
    }

    /**
     * Reads the class once; later calls do nothing.
     */
    public void parse()
    {
        if (parsed)
            return;
        parsed = true;
        byte[] bytes;
        try
        {
            if (stream == null)
                stream = source.getClassInputStream();
            if (stream == null)
                return;
            try
            {
                bytes = stream.readAllBytes();
            }
            finally
            {
                if (closeStream)
                    stream.close();
            }
        }
        catch (IOException e)
        {
            return;
        }
        // magic number 0xCAFEBABE
        if (bytes.length < 10 || (bytes[0] & 0xff) != 0xca || (bytes[1] & 0xff) != 0xfe
            || (bytes[2] & 0xff) != 0xba || (bytes[3] & 0xff) != 0xbe)
            return;
        Collector collector = new Collector();
        try
        {
            new org.objectweb.asm.ClassReader(bytes).accept(collector, 0);
        }
        catch (RuntimeException e)
        {
            // truncated or corrupt class file, or a version ASM does not know
            return;
        }
        className = collector.name;
        classSource = collector.sourceFile;
        methods = (MethodInfo[])collector.methods.toArray(new MethodInfo[collector.methods.size()]);
        valid = true;
    }

    public boolean isClassFormatValid()
    {
        parse();
        return valid;
    }

    /** The dotted class name, e.g. "com.x.Foo", or null if the class could not be read. */
    public String getClassName()
    {
        parse();
        return className;
    }

    /** The source file name the class was compiled from, e.g. "Foo.java", or null. */
    public String getClassSource()
    {
        parse();
        return classSource;
    }

    public MethodInfo[] getMethods()
    {
        parse();
        return methods;
    }

    /** True if the class declares public static void main(String[]). */
    public boolean hasMain()
    {
        return hasMain(false);
    }

    /**
     * @param anyAccess true also counts a static main(String[]) that is not public
     */
    public boolean hasMain(boolean anyAccess)
    {
        MethodInfo[] ms = getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            MethodInfo m = ms[i];
            if (m.getName().equals("main") && m.getSignature().equals("([Ljava/lang/String;)V")
                && Modifier.isStatic(m.access) && (anyAccess || Modifier.isPublic(m.access)))
                return true;
        }
        return false;
    }

    /**
     * One method of the class. Lines are kept as offsets from the first line that has code, so
     * getLines() holds values 0 to getNumLine()-1.
     *
     * The method checksum is a CRC-32 over the method's instructions in order (opcode and
     * operands, constants and member references by value, jump targets by the order in which
     * their labels are first met), so it changes when the code changes. The line checksum is a
     * CRC-32 over the starting line, the line count and the line offsets.
     */
    public static class MethodInfo
    {
        private final String name;
        private final String signature;
        private final int access;
        private int startingLine;
        private int numLine;
        private short[] lines = new short[0];
        private long methodChecksum;
        private long lineChecksum;

        MethodInfo(int access, String name, String signature)
        {
            this.access = access;
            this.name = name;
            this.signature = signature;
        }

        public String getName()
        {
            return name;
        }

        /** The JVM descriptor, e.g. "(I)V". */
        public String getSignature()
        {
            return signature;
        }

        /** Readable form, e.g. "public static void main(java.lang.String[])". */
        public String getDescription()
        {
            StringBuffer buf = new StringBuffer(Modifier.toString(getJavaModifiers()));
            if (buf.length() > 0)
                buf.append(' ');
            buf.append(Type.getReturnType(signature).getClassName()).append(' ').append(name).append('(');
            Type[] args = Type.getArgumentTypes(signature);
            for (int i = 0; i < args.length; i++)
            {
                if (i > 0)
                    buf.append(", ");
                buf.append(args[i].getClassName());
            }
            return buf.append(')').toString();
        }

        public boolean isSynthetic()
        {
            return (access & Opcodes.ACC_SYNTHETIC) != 0;
        }

        /** The access flags that are Java method modifiers (java.lang.reflect.Modifier values). */
        public int getJavaModifiers()
        {
            return access & Modifier.methodModifiers();
        }

        /** Lines from the first to the last line with code; 0 without line numbers. */
        public int getNumLine()
        {
            return numLine;
        }

        /** The first source line with code; 0 without line numbers. */
        public int getStartingLine()
        {
            return startingLine;
        }

        /** Offsets from getStartingLine() of the lines that have code, ascending. */
        public short[] getLines()
        {
            return lines;
        }

        public long getMethodChecksum()
        {
            return methodChecksum;
        }

        public long getLineChecksum()
        {
            return lineChecksum;
        }
    }

    /** Collects the class name, source file and methods from ASM's visit. */
    private static class Collector extends ClassVisitor
    {
        String name;
        String sourceFile;
        List methods = new ArrayList();

        Collector()
        {
            super(Opcodes.ASM9);
        }

        public void visit(int version, int access, String name, String signature, String superName,
                          String[] interfaces)
        {
            this.name = name.replace('/', '.');
        }

        public void visitSource(String source, String debug)
        {
            sourceFile = source;
        }

        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                         String[] exceptions)
        {
            MethodInfo info = new MethodInfo(access, name, descriptor);
            methods.add(info);
            return new MethodCollector(info);
        }
    }

    /** Gathers one method's line numbers and instruction checksum. */
    private static class MethodCollector extends MethodVisitor
    {
        private final MethodInfo info;
        private final TreeSet lineSet = new TreeSet();
        private final CRC32 code = new CRC32();
        private final Map labels = new HashMap();

        MethodCollector(MethodInfo info)
        {
            super(Opcodes.ASM9);
            this.info = info;
        }

        private void add(int opcode, Object operand)
        {
            code.update(opcode);
            if (operand instanceof Label)
            {
                Object n = labels.get(operand);
                if (n == null)
                    labels.put(operand, n = Integer.valueOf(labels.size()));
                operand = n;
            }
            code.update(String.valueOf(operand).getBytes());
        }

        public void visitInsn(int opcode) { add(opcode, ""); }
        public void visitIntInsn(int opcode, int operand) { add(opcode, Integer.valueOf(operand)); }
        public void visitVarInsn(int opcode, int var) { add(opcode, Integer.valueOf(var)); }
        public void visitTypeInsn(int opcode, String type) { add(opcode, type); }
        public void visitFieldInsn(int opcode, String owner, String name, String desc) { add(opcode, owner + '.' + name + desc); }
        public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) { add(opcode, owner + '.' + name + desc); }
        public void visitJumpInsn(int opcode, Label label) { add(opcode, label); }
        public void visitLdcInsn(Object value) { add(Opcodes.LDC, value); }
        public void visitIincInsn(int var, int increment) { add(Opcodes.IINC, var + "," + increment); }
        public void visitMultiANewArrayInsn(String desc, int dims) { add(Opcodes.MULTIANEWARRAY, desc + dims); }
        public void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object... args) { add(Opcodes.INVOKEDYNAMIC, name + desc + bsm); }

        public void visitTableSwitchInsn(int min, int max, Label dflt, Label... targets)
        {
            add(Opcodes.TABLESWITCH, min + "," + max);
            add(Opcodes.TABLESWITCH, dflt);
            for (int i = 0; i < targets.length; i++)
                add(Opcodes.TABLESWITCH, targets[i]);
        }

        public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] targets)
        {
            add(Opcodes.LOOKUPSWITCH, dflt);
            for (int i = 0; i < keys.length; i++)
            {
                add(Opcodes.LOOKUPSWITCH, Integer.valueOf(keys[i]));
                add(Opcodes.LOOKUPSWITCH, targets[i]);
            }
        }

        public void visitLineNumber(int line, Label start)
        {
            lineSet.add(Integer.valueOf(line));
        }

        public void visitEnd()
        {
            CRC32 lineCrc = new CRC32();
            if (!lineSet.isEmpty())
            {
                info.startingLine = ((Integer)lineSet.first()).intValue();
                info.numLine = ((Integer)lineSet.last()).intValue() - info.startingLine + 1;
                info.lines = new short[lineSet.size()];
                int i = 0;
                for (Iterator it = lineSet.iterator(); it.hasNext(); )
                    info.lines[i++] = (short)(((Integer)it.next()).intValue() - info.startingLine);
            }
            lineCrc.update((info.startingLine + "," + info.numLine).getBytes());
            for (int i = 0; i < info.lines.length; i++)
                lineCrc.update(("," + info.lines[i]).getBytes());
            info.lineChecksum = lineCrc.getValue();
            info.methodChecksum = code.getValue();
        }
    }
}
