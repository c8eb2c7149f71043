package app.presence;

import java.util.Stack;

/**
 * The screen classes that are visible, newest on top: fragments push their class when they start and
 * pop it when they stop, so the top is the screen the back key leaves.
 */
public final class ActivityStack {
    public static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Created on the first push; the other methods treat null as empty.
     */
    public Stack<Class> stack;

    private ActivityStack() {
    }

    public void push(Class screen) {
        if (stack == null) {
            stack = new Stack<>();
        }
        // Duplicates are kept: a class pushed twice needs two pops to leave the top.
        stack.push(screen);
    }

    /** An empty stack stays empty. */
    public void pop() {
        if (stack != null && !stack.isEmpty()) {
            stack.pop();
        }
    }

    public void clear() {
        if (stack != null) {
            stack.clear();
        }
    }

    /** The class on top, or null when no screen is tracked. */
    public Class getBackClass() {
        return stack == null || stack.isEmpty() ? null : stack.peek();
    }
}
