/*
 * Groups an exception for failed reflective lookups and a set of empty marker types. HackException
 * wraps either a cause or a message and can also carry the class, field and method the lookup
 * targeted. Those values are set through setters after construction and stay null if never set.
 * The marker interface and holder classes declare no members.
 */
package com.bi.utils;

public class Hack {

    /**
     * The hack failed.
     */
    public static class HackException extends Throwable {

        private static final long serialVersionUID = 1L;

        public HackException(final Exception cause) {
            super(cause);
        }

        public HackException(final String detailMessage) {
            super(detailMessage);
        }

        /**
         * Returns null unless setHackedClass was called.
         */
        public Class<?> getHackedClass() {
            return mHackedClass;
        }

        public String getHackedFieldName() {
            return mHackedFieldName;
        }

        public String getHackedMethodName() {
            return mHackedMethodName;
        }

        public void setHackedClass(final Class<?> hackedClass) {
            mHackedClass = hackedClass;
        }

        public void setHackedFieldName(final String hackedFieldName) {
            mHackedFieldName = hackedFieldName;
        }

        public void setHackedMethodName(final String hackedMethodName) {
            mHackedMethodName = hackedMethodName;
        }

        @Override
        public String toString() {
            final Throwable cause = getCause();
            // With a cause, the text is the runtime class name plus the cause's own toString, for
            // example "com.bi.utils.Hack$HackException: java.lang.NoSuchFieldException: x".
            // Without a cause, it falls back to Throwable's default class-and-message form.
            if (cause != null) {
                return this.getClass().getName() + ": " + cause;
            } else {
                return super.toString();
            }
        }

        private String mHackedFieldName;
        private String mHackedMethodName;
        private Class<?> mHackedClass;
    }

    public interface HackMarker {
    }

    public static class ClassHolder<C> {
    }

    public static class GenericPairHolder<C, T> {
    }

    public static class PlainHolder {
    }

    public static class SingleTypeHolder {
    }

}
