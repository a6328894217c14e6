/*
 * Holds a tag, an enabled flag and a threshold level, which is 2 by default. The methods g,
 * a(Object), c and e run only when level is at most 3, 4, 5 and 6 respectively, and they prefix
 * the message with the calling thread and source position. Their partners h, b, d and f call them
 * only while the flag read through a() is true. With level 5, for example, only c and e would
 * build a message.
 */
package com.tencent.android.tpush.stat.a;

public final class d {
    private String tag;
    private boolean enabled;
    private int level;

    public d() {
        this.tag = "default";
        this.enabled = true;
        this.level = 2;
    }

    // Describes the first stack frame outside Thread and this class.
    private String getCallerInfo() {
        try {
            // A fresh Throwable captures the current stack, so the first frame that is not native,
            // not in Thread and not in d belongs to the code that called the logging method; the
            // result looks like [main(1): Foo.java:42].
            final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace == null) {
                return null;
            }
            for (final StackTraceElement stackTraceElement : stackTrace) {
                if (!stackTraceElement.isNativeMethod() && !stackTraceElement.getClassName().equals(Thread.class.getName()) && !stackTraceElement.getClassName().equals(this.getClass().getName())) {
                    return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): " + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]";
                }
            }
        }
        catch (Throwable t) {
            // Any failure while walking the stack gives null, and callers then fall back to the
            // bare message.
            t.printStackTrace();
        }
        return null;
    }

    public boolean a() {
        return this.enabled;
    }

    // Messages are formatted but not written anywhere.
    public void c(final Object message) {
        if (this.level <= 5) {
            final String callerInfo = this.getCallerInfo();
            // On this path toString is called on the message directly, so a null message throws
            // only here; in the other branch string concatenation turns it into "null".
            if (callerInfo == null) {
                final String value = message.toString();
            }
            else {
                final String s = callerInfo + " - " + message;
            }
        }
    }

    public void d(final Object o) {
        if (this.a()) {
            this.c(o);
        }
    }

    public void e(final Object message) {
        if (this.level <= 6) {
            final String callerInfo = this.getCallerInfo();
            if (callerInfo == null) {
                final String value = message.toString();
            }
            else {
                final String s = callerInfo + " - " + message;
            }
        }
    }

    public void f(final Object o) {
        if (this.a()) {
            this.e(o);
        }
    }

    public void g(final Object message) {
        if (this.level <= 3) {
            final String callerInfo = this.getCallerInfo();
            if (callerInfo == null) {
                final String value = message.toString();
            }
            else {
                final String s = callerInfo + " - " + message;
            }
        }
    }

    public void h(final Object o) {
        if (this.a()) {
            this.g(o);
        }
    }

    /**
     * Turns the guarded variants h, b, d and f on or off; the unguarded methods ignore the flag.
     */
    public void a(final boolean enabled) {
        this.enabled = enabled;
    }

    public void a(final Object message) {
        if (this.level <= 4) {
            final String callerInfo = this.getCallerInfo();
            if (callerInfo == null) {
                final String value = message.toString();
            }
            else {
                final String s = callerInfo + " - " + message;
            }
        }
    }

    /**
     * Sets the same defaults as the no-argument constructor, then replaces the tag.
     */
    public d(final String tag) {
        this.tag = "default";
        this.enabled = true;
        this.level = 2;
        this.tag = tag;
    }

    public void a(final Throwable t) {
        final int level = this.level;
    }

    public void b(final Object o) {
        if (this.a()) {
            this.a(o);
        }
    }

    public void b(final Throwable t) {
        if (this.a()) {
            this.a(t);
        }
    }
}
