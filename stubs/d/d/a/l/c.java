/*
 * Stand-in for Moxy 1.x (com.arellomobile:moxy, not served by any registry), written from its callers in
 * src/main/java. The app calls Moxy mostly under its shrunk names d.d.a.* (about 420 lines, most of them
 * fully qualified inside the generated *ViewState / *Binder classes) and in five files under the real
 * com.arellomobile.mvp names. Mending every d.d.a.* line would cost ~420 first-commit lines, so both
 * sets of names are kept: the classes are written here under the d.d.a.* names with the one-letter
 * members the generated code calls, and the real-named classes are thin subclasses (or, where the
 * app code needs the real type as the base, the other way round: MvpPresenter is the base of d.d.a.d_2).
 *   d.d.a.f = MvpView, d.d.a.d_2 = MvpPresenter, d.d.a.b = MvpDelegate, d.d.a.g = PresenterBinder,
 *   d.d.a.k.a = PresenterField, d.d.a.k.b = PresenterType, d.d.a.j_2 = ViewStateProvider,
 *   d.d.a.l.a = MvpViewState, d.d.a.l.b = ViewCommand, d.d.a.l.c = ViewCommands,
 *   d.d.a.l.d.a = AddToEndSingleStrategy, d.d.a.l.d.b = OneExecutionStateStrategy.
 */
package d.d.a.l;

import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import d.d.a.f;

/** ViewCommands: the commands a view state keeps (a_4) and the strategy of each (a(cmd)). */
public class c<V extends f> {
    private static final Map<Class<? extends StateStrategy>, StateStrategy> STRATEGIES = new HashMap<>();

    /** mState: the kept commands, in order. */
    public List<b<V>> a_4 = new ArrayList<>();

    /** getStateStrategy: one shared instance per strategy class. */
    public StateStrategy a(b<V> command) {
        synchronized (STRATEGIES) {
            StateStrategy strategy = STRATEGIES.get(command.getStrategyType());
            if (strategy == null) {
                try {
                    strategy = command.getStrategyType().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalArgumentException("Unable to create state strategy: " + command.getStrategyType(), e);
                }
                STRATEGIES.put(command.getStrategyType(), strategy);
            }
            return strategy;
        }
    }

    public boolean isEmpty() {
        return a_4.isEmpty();
    }

    public List<b<V>> getCurrentState() {
        return new ArrayList<>(a_4);
    }

    /** Applies to a (re)attached view every kept command it has not seen yet. */
    public void reapply(V view, Set<b<V>> seen) {
        for (b<V> command : new ArrayList<>(a_4)) {
            if (seen.contains(command)) {
                continue;
            }
            command.a(view);
            a(command).b(a_4, command);
        }
    }
}
