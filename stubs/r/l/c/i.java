/*
 * Kotlin's kotlin.jvm.internal.Intrinsics under its shrunk name r.l.c.i, as the generated Moxy binders
 * (ProfilePresenterBinder, AccountUpdatePresenterFactory, ...) call it: a small container that hands
 * each call on to the served kotlin-stdlib. a() = throwNpe, a(Object, String) =
 * checkExpressionValueIsNotNull, b(String) = throwUninitializedPropertyAccessException.
 */
package r.l.c;

import kotlin.jvm.internal.Intrinsics;

public final class i {
    private i() {
    }

    /** Throws the NullPointerException of a `!!` on null. */
    public static void a() {
        Intrinsics.throwNpe();
    }

    /** Throws IllegalStateException naming the expression when the value is null. */
    public static void a(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    /** Throws the UninitializedPropertyAccessException of a lateinit property read before it was set. */
    public static void b(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
