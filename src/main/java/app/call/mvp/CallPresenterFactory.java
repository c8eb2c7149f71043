/*
 * Supplies a new CallPresenter2 from its overridden a() method.
 */
package app.call.mvp;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class CallPresenterFactory extends j_2 {
	@Override
	public a<? extends f> a() {
		return new CallPresenter2();
	}
}
