/*
 * Stand-in for the index that Moxy's annotation processor generates into the app (MoxyReflector): which
 * presenter binders serve a delegated class, and which view state a presenter gets. The processor is not
 * run here (the binders and view states it made are already in src/main/java), so this index names
 * those classes; the delegated class of a binder and the view type of a presenter and of a view state
 * are read from their generic superclasses. Classes that are not in the build yet are skipped.
 */
package com.arellomobile.mvp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import d.d.a.f;
import d.d.a.g;
import d.d.a.j_2;

public final class MoxyReflector {
    /** the app's presenter binders (d.d.a.g / PresenterBinder) */
    static final String[] BINDERS = {
        "app.ui.history.HistoryFragmentBinder", "app.ui.account.update.AccountUpdatePresenterFactory",
        "app.ui.contact.detail.ContactPresenterFactory", "app.ui.main.MainPresenterFactory",
        "app.profile.ProfilePresenterBinder", "app.chat.ui.SessionPresenterFactory",
        "app.contacts.select.ContactPresenterProvider", "app.contacts.select.SharePresenterProvider",
        "app.contacts.select.state.SelectContactsPresenterBinder", "app.settings.AvatarPresenterBinder",
        "app.call.mvp.CallPresenterFactory2", "app.login.LoginPresenterBinder",
        "app.accounts.login.AccountsPresenterBinder", "app.login2.LoginPresenterBinder",
        "app.invite.send.InviteSendPresenterBinder",
    };
    /** the app's view state providers (d.d.a.j_2 / ViewStateProvider) */
    static final String[] PROVIDERS = {
        "app.ui.history.HistoryViewStateFactory", "app.ui.account.update.AccountUpdateProvider",
        "app.ui.contact.detail.ContactPresenterProvider", "app.ui.main.MainPresenterProvider",
        "app.profile.ProfileBinderProvider", "app.chat.ui.SessionPresenterProvider",
        "app.contacts.select.SelectContactsPresenterProvider", "app.contacts.select.state.ContactsViewStateProvider",
        "app.settings.SettingsFactory", "app.call.mvp.CallPresenterFactory", "app.login.LoginViewStateFactory",
        "app.accounts.login.LoginViewStateProvider", "app.login2.LoginViewStateProvider",
        "app.invite.send.InviteSendViewStateFactory",
    };

    private static Map<Class<?>, List<g<?>>> binders;
    private static Map<Class<?>, j_2> providers;

    private MoxyReflector() {
    }

    /** The binders of the class and of its superclasses. */
    public static synchronized List<g<?>> getPresenterBinders(Class<?> delegated) {
        if (binders == null) {
            binders = new HashMap<>();
            for (String name : BINDERS) {
                Object binder = instance(name);
                if (binder instanceof g) {
                    Class<?> target = typeArgument(binder.getClass(), null);
                    if (!binders.containsKey(target)) {
                        binders.put(target, new ArrayList<g<?>>());
                    }
                    binders.get(target).add((g<?>) binder);
                }
            }
        }
        List<g<?>> result = new ArrayList<>();
        for (Class<?> c = delegated; c != null; c = c.getSuperclass()) {
            if (binders.containsKey(c)) {
                result.addAll(binders.get(c));
            }
        }
        return result;
    }

    /** A new view state for the view type of the presenter class, or null when the app has none. */
    public static synchronized d.d.a.l.a<?> getViewState(Class<?> presenterClass) {
        if (providers == null) {
            providers = new HashMap<>();
            for (String name : PROVIDERS) {
                Object provider = instance(name);
                if (provider instanceof j_2) {
                    Class<?> viewType = typeArgument(((j_2) provider).a().getClass(), f.class);
                    if (!providers.containsKey(viewType)) {
                        providers.put(viewType, (j_2) provider);
                    }
                }
            }
        }
        // Looked up by the presenter's view type, so presenters sharing a view type share one
        // provider; Moxy's generated index maps each presenter class to its own provider.
        j_2 provider = providers.get(typeArgument(presenterClass, f.class));
        return provider == null ? null : provider.a();
    }

    /** The first class given as a type argument up the superclass chain (of the given kind, if any). */
    static Class<?> typeArgument(Class<?> type, Class<?> kind) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
                    if (raw instanceof Class && (kind == null || kind.isAssignableFrom((Class<?>) raw))) {
                        return (Class<?>) raw;
                    }
                }
            }
        }
        return null;
    }

    private static Object instance(String name) {
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
