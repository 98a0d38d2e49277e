package com.dratafen.ant.types;

/**
 * Messages represent a set of messages categories.
 * Subclasses must provide functionality to provide the right
 * Message implementation.
 */
public abstract class Messages extends DrataFenObjects {

    public static abstract class Message {

        private String _category = null;
        private String _target = null;

        /**
         * Protected so each subclass, not the build file, chooses the category.
         */
        protected void setCategory(String category) {
            _category = category;
        }
        
        public void setTarget(String value) {
            _target = value;
        }
        
        /**
         * Renders category:target. The colon and target are left out when no target was set.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (_category != null) {
                buf.append(_category);
            }
            if (_target != null) {
                buf.append(":").append(_target);
            }

            return buf.toString();
        }
    }
}
