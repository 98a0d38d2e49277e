/*
 * Accepts nested profiler message elements and limits their category to system or deadlock. Ant
 * checks the value through EnumeratedAttribute before it reaches the inherited setCategory.
 */
package com.dratafen.ant.types.profiler;

import com.dratafen.ant.types.Messages;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class ProfilerMessages extends Messages {
    public void addMessage(ProfilerMessage message) {
        addElement(message);
    }

    public static class ProfilerMessage extends Messages.Message {
        public void setCategory(ProfilerMessageCategory category) {
            super.setCategory(category.getValue());
        }
    }

    public static class ProfilerMessageCategory extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[] {"system", "deadlock"};
        }
    }
}
