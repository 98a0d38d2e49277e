/*
 * Accepts nested message elements for the memory debugger and restricts their category to system
 * or threshold_assert. Ant validates the choice through EnumeratedAttribute before the string is
 * passed to the inherited setCategory.
 */
package com.dratafen.ant.types.memorydebugger;

import com.dratafen.ant.types.Messages;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class MemoryDebuggerMessages extends Messages {
    public void addMessage(MemoryDebuggerMessage message) {
        addElement(message);
    }

    public static class MemoryDebuggerMessage extends Messages.Message {
        public void setCategory(MemoryDebuggerMessageCategory category) {
            super.setCategory(category.getValue());
        }
    }

    public static class MemoryDebuggerMessageCategory extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[] {"system", "threshold_assert"};
        }
    }
}
