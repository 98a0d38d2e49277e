/*
 * Accepts nested message elements for coverage and limits their category attribute to the single
 * value system. Ant checks the value through EnumeratedAttribute before the chosen string reaches
 * the inherited setCategory.
 */
package com.dratafen.ant.types.coverage;

import com.dratafen.ant.types.Messages;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class CoverageMessages extends Messages {
    public void addMessage(CoverageMessage message) {
        addElement(message);
    }

    public static class CoverageMessage extends Messages.Message {
        public void setCategory(CoverageMessageCategory category) {
            super.setCategory(category.getValue());
        }
    }

    public static class CoverageMessageCategory extends EnumeratedAttribute {
        public String[] getValues() {
            return new String[] {"system"};
        }
    }
}
