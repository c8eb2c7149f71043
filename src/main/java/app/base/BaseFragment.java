package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

import m.b.a.t_2;

public class BaseFragment extends t_2 {

    public b<? extends BaseFragment> presenter;
    /**
     * Set by d and cleared by v0. While it is set, the next l0 returns early and skips the
     * ancestor check.
     */
    public boolean justCreated;

    public b getPresenter() {
        if (presenter == null) {
            presenter = new b<>(this);
        }
        return presenter;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        getPresenter().a(savedInstanceState);
    }

    @Override
    public void d(Bundle paramBundle) {
        super.d(paramBundle);
        justCreated = true;
        getPresenter().b(paramBundle);
        getPresenter().d();
    }

    @Override
    public void l0() {
        super.l0();

        // A finishing host skips both the justCreated and ancestor checks.
        if (t().isFinishing()) {
            getPresenter().b();
            return;
        }

        if (justCreated) {
            justCreated = false;
            return;
        }

        // Destroy the presenter when this fragment or one of its parents is being removed.
        boolean isContained = false;
        // The walk stops at the first fragment whose d0() is true, or at the root.
        Fragment fragment = y;
        while (!isContained && fragment != null) {
            isContained = fragment.d0();
            fragment = fragment.L();
        }

        if (m_3 || isContained) {

            getPresenter().b();
        }
    }

    @Override
    public void n0() {
        super.n0();
        getPresenter().d();
        getPresenter().c();
    }

    @Override
    public void v0() {
        super.v0();
        justCreated = false;
        getPresenter().a();
    }

    @Override
    public void x0() {
        super.x0();
        getPresenter().d();
    }
}
